package com.torsabex.goodmorning.videostatus2018.model.summary;

import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;

/**
 * A video of the summary list; its adapter reads the getters of VideoLanItem.
 */
public class VideoSummaryItem extends VideoLanItem {
}
