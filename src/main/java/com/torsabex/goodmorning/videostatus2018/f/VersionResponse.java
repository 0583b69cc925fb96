package com.torsabex.goodmorning.videostatus2018.f;

import java.util.List;

/**
 * Reply of video_splash.php: status "99" with the auth token, and the app settings in the first
 * data entry.
 */
public class VersionResponse {

    private String status;
    private String token;
    private List<VersionData> data;

    /**
     * A text code compared with "99", not a number.
     */
    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    /**
     * Null when the reply has no data entry.
     */
    public List<VersionData> getData() {
        return data;
    }

    /**
     * Settings copied into the AppUtils fields of the same names.
     */
    public static class VersionData {

        /**
         * There are no setters; these fields hold only what parsing the reply filled in.
         */
        private String feedbackBasePart;
        private String promoKeyPart;
        private String promoBasePart;
        private String analyticsBasePart;
        private String shareBasePart;
        private String feedbackKeyPart;

        public String getFeedbackBasePart() {
            return feedbackBasePart;
        }

        public String getPromoKeyPart() {
            return promoKeyPart;
        }

        public String getPromoBasePart() {
            return promoBasePart;
        }

        public String getAnalyticsBasePart() {
            return analyticsBasePart;
        }

        public String getShareBasePart() {
            return shareBasePart;
        }

        public String getFeedbackKeyPart() {
            return feedbackKeyPart;
        }
    }
}
