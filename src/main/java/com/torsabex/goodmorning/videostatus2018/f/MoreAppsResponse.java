package com.torsabex.goodmorning.videostatus2018.f;

import java.util.List;

/**
 * Reply of the moreapps_N.php endpoints.
 */
public class MoreAppsResponse {

    private List<MoreApp> moreApps;

    public List<MoreApp> getMoreApps() {
        return moreApps;
    }

    /**
     * The app item under the name the screens use; the adapters take it as f.MoreApp.
     */
    public static class MoreApp extends com.torsabex.goodmorning.videostatus2018.f.MoreApp {
    }
}
