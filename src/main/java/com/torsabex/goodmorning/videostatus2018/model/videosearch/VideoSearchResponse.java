package com.torsabex.goodmorning.videostatus2018.model.videosearch;

import java.util.List;

/**
 * Reply of video_search.php: a one-entry list holding the status and the whole catalogue, which
 * the client filters.
 */
public class VideoSearchResponse {

    private List<VideoSearch> videoStatusList;

    public List<VideoSearch> getVideoStatusList() {
        return videoStatusList;
    }

    /**
     * errorCode "99" means the list follows.
     */
    public static class VideoSearch {

        /**
         * This reply has no message field, so a code other than "99" leaves nothing to show.
         */
        private String errorCode;
        /**
         * Stays null when nothing sets it; check it before filtering.
         */
        private List<SearchItem> videoSearchList;

        public String getErrorCode() {
            return errorCode;
        }

        public List<SearchItem> getVideoSearchList() {
            return videoSearchList;
        }
    }
}
