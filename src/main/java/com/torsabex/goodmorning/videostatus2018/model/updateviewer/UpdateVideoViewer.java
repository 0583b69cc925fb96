package com.torsabex.goodmorning.videostatus2018.model.updateviewer;

import java.util.List;

/**
 * Reply of video_couner.php: a one-entry list whose entry holds the video's current counters.
 */
public class UpdateVideoViewer {

    /**
     * Stays null when nothing sets it; check it before reading the first entry.
     */
    private List<ViewerStatus> videoStatusList;

    /**
     * Returns the status list; its first entry carries the counters.
     */
    public List<ViewerStatus> getVideoStatusList() {
        return videoStatusList;
    }

    public static class ViewerStatus {

        private List<ViewerCount> videoViewerList;

        /**
         * Returns the counter list; its first entry belongs to the video sent.
         */
        public List<ViewerCount> getVideoViewerList() {
            return videoViewerList;
        }
    }

    public static class ViewerCount {

        /**
         * Both counts stay text as received; parse them before doing any arithmetic.
         */
        private String views;
        private String likes;

        /**
         * Returns the view count as text.
         */
        public String getViews() {
            return views;
        }

        /**
         * Returns the like count as text.
         */
        public String getLikes() {
            return likes;
        }
    }
}
