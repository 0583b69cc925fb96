package com.torsabex.goodmorning.videostatus2018.f;

import java.util.List;

/**
 * Reply of video_report.php: a one-entry list whose message is shown to the user.
 */
public class VideoReportResponse {

    private List<ReportError> videoReports;

    /**
     * Null when the reply has no list; the message to show is in entry 0.
     */
    public List<ReportError> getVideoReports() {
        return videoReports;
    }

    public static class ReportError {

        private String errorMessage;

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
