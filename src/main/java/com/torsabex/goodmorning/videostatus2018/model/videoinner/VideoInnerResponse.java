package com.torsabex.goodmorning.videostatus2018.model.videoinner;

import java.util.List;

/**
 * Reply of video_latest.php and video_popular.php: a one-entry list holding the status and the
 * page of videos.
 */
public class VideoInnerResponse {

    private List<VideoInner> videoStatusList;

    public List<VideoInner> getVideoStatusList() {
        return videoStatusList;
    }

    /**
     * errorCode "99" means videos follow, "6" means no more data; for any other code errorMsg is
     * shown to the user.
     */
    public static class VideoInner {

        /**
         * The code is text: compare it with "99".equals(...), since == compares references.
         */
        private String errorCode;
        private String errorMsg;
        /**
         * Stays null when nothing sets it; check it whatever the code is.
         */
        private List<VideoItem> videoInnerList;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public List<VideoItem> getVideoInnerList() {
            return videoInnerList;
        }
    }
}
