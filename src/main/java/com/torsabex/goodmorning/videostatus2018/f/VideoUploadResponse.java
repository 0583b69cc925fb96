package com.torsabex.goodmorning.videostatus2018.f;

import java.util.List;

/**
 * Reply of video_upload.php: a one-entry list; statusCode "99" or "35" shows the message.
 */
public class VideoUploadResponse {

    private List<UploadResult> results;

    /**
     * Null when the reply has no results list; entry 0 carries the status and the message.
     */
    public List<UploadResult> getResults() {
        return results;
    }

    public static class UploadResult {

        private String statusCode;
        private String message;

        public String getStatusCode() {
            return statusCode;
        }

        public String getMessage() {
            return message;
        }
    }
}
