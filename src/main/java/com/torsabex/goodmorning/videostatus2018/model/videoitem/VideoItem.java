package com.torsabex.goodmorning.videostatus2018.model.videoitem;

import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;

/**
 * A video of one category's list. VideoListAdapter2 reads videoType: "vdscateList" is a video
 * row, anything else the loading row.
 */
public class VideoItem extends VideoLanItem {

    /**
     * The default makes no-arg rows video rows.
     */
    public String videoType = "vdscateList";

    public VideoItem() {
    }

    /**
     * Placeholder row, e.g. new VideoItem("load") for the loading footer.
     */
    public VideoItem(String videoType) {
        // The no-arg super constructor runs, so the inherited listType stays "vdscateList"; only
        // videoType marks this row as a placeholder.
        this.videoType = videoType;
    }
}
