package com.torsabex.goodmorning.videostatus2018.model.videoinner;

import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;

/**
 * A video of the latest and popular tabs. LatestAdapter reads itemType and VideoAdapter reads
 * type: "funny" is a video row, "load" the loading row.
 */
public class VideoItem extends VideoLanItem {

    /**
     * Both fields default to "funny", so rows built through the no-arg constructor are video rows
     * in either adapter.
     */
    public String itemType = "funny";
    public String type = "funny";

    public VideoItem() {
    }

    /**
     * Placeholder row, e.g. new VideoItem("load") for the loading footer.
     */
    public VideoItem(String itemType) {
        // Both fields take the same value, so LatestAdapter and VideoAdapter both see the
        // placeholder.
        this.itemType = itemType;
        this.type = itemType;
    }
}
