package com.torsabex.goodmorning.videostatus2018.model.videoitem;

import java.util.List;

/**
 * Reply of video_list.php: a one-entry list holding the status and the page of videos.
 */
public class VideoItemWrapper {

    private List<VideoItemStatus> videoStatusList;

    public List<VideoItemStatus> getVideoStatusList() {
        return videoStatusList;
    }

    /**
     * errorCode "99" means videos follow, "6" means no more data; for any other code errorMsg is
     * shown to the user.
     */
    public static class VideoItemStatus {

        /**
         * The code is text: compare it with "99".equals(...), since == compares references.
         */
        private String errorCode;
        private String errorMsg;
        /**
         * Stays null when nothing sets it; check it before iterating.
         */
        private List<VideoItem> videoItemList;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public List<VideoItem> getVideoItemList() {
            return videoItemList;
        }
    }
}
