package com.torsabex.goodmorning.videostatus2018.model.stats;

import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;

/**
 * A video of the stats list; its adapter reads the getters of VideoLanItem.
 */
public class VideoItem extends VideoLanItem {
}
