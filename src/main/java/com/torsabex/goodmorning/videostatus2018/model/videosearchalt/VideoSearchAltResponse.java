package com.torsabex.goodmorning.videostatus2018.model.videosearchalt;

import com.torsabex.goodmorning.videostatus2018.model.videosearch.VideoSearchResponse;

import java.util.List;

/**
 * Reply of video_random.php, in the same shape as the search reply.
 */
public class VideoSearchAltResponse {

    /**
     * Reuses VideoSearch, so the same code check and list getter serve both the search and the
     * random reply.
     */
    private List<VideoSearchResponse.VideoSearch> videoStatusList;

    public List<VideoSearchResponse.VideoSearch> getVideoStatusList() {
        return videoStatusList;
    }
}
