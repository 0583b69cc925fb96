package com.torsabex.goodmorning.videostatus2018.model.meta;

import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;

/**
 * A video of the meta list; its adapter reads the getters of VideoLanItem.
 */
public class VideoMetaItem extends VideoLanItem {
}
