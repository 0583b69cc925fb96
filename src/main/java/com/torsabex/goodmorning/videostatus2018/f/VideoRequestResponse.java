package com.torsabex.goodmorning.videostatus2018.f;

import java.util.List;

/**
 * Reply of video_request.php: a one-entry list; errorCode "99" means the request was taken, and
 * errorMessage is shown either way.
 */
public class VideoRequestResponse {

    private List<VideoRequest> videoRequests;

    /**
     * Null when the reply has no list; the outcome is in entry 0.
     */
    public List<VideoRequest> getVideoRequests() {
        return videoRequests;
    }

    public static class VideoRequest {

        private String errorCode;
        private String errorMessage;

        /**
         * A text code, so success means the exact string "99".
         */
        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
