package com.torsabex.goodmorning.videostatus2018.model.videocategory;

import java.util.List;

/**
 * Answer of video_category.php: a one-element status list whose element carries the error code,
 * the message and the categories.
 */
public class VideoCategoryResponse {

    private List<VideoStatus> videoStatusList;

    public List<VideoStatus> getVideoStatusList() {
        return videoStatusList;
    }

    public static class VideoStatus {

        /**
         * The code is text, so compare it with equals() rather than ==.
         */
        private String errorCode;
        private String errorMsg;

        /**
         * Stays null when nothing sets it; check it before iterating.
         */
        private List<CategoryItem> categoryList;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public List<CategoryItem> getCategoryList() {
            return categoryList;
        }
    }
}
