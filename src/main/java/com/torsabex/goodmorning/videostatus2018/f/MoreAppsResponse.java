package com.torsabex.goodmorning.videostatus2018.f;

import java.util.List;

/**
 * Reply of the moreapps_N.php endpoints.
 */
public class MoreAppsResponse {

    private List<MoreApp> moreApps;

    /**
     * Null when the parsed reply carried no moreApps entry.
     */
    public List<MoreApp> getMoreApps() {
        return moreApps;
    }
}
