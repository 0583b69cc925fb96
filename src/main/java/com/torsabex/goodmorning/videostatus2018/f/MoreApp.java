package com.torsabex.goodmorning.videostatus2018.f;

/**
 * One app of a more-apps list.
 */
public class MoreApp {

    /**
     * Icon path, relative to AppUtils.buildFeedbackUrl().
     */
    private String icon;
    private String name;
    private String description;
    /**
     * Store or web address opened on tap.
     */
    private String url;

    /**
     * No setter or constructor fills these fields; they hold only what parsing the reply put
     * there.
     */
    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
