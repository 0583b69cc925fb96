package com.torsabex.goodmorning.videostatus2018.model.videostatus;

import java.util.List;

/**
 * Reply of video_language.php: a one-entry list holding the status and the page of videos.
 */
public class VideoStatusResponse {

    private List<VideoStatus> videoStatusList;

    public List<VideoStatus> getVideoStatusList() {
        return videoStatusList;
    }

    /**
     * errorCode "99" means videos follow, "6" means no more data; for any other code errorMsg is
     * shown to the user.
     */
    public static class VideoStatus {

        /**
         * The code is text: compare it with "99".equals(...).
         */
        private String errorCode;
        private String errorMsg;
        /**
         * The outer and inner classes both have getVideoStatusList(): the outer one gives status
         * entries, and this one gives the videos.
         */
        private List<VideoLanItem> videoStatusList;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public List<VideoLanItem> getVideoStatusList() {
            return videoStatusList;
        }
    }
}
