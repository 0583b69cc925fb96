package com.torsabex.goodmorning.videostatus2018.model.videosearch;

import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;

/**
 * A video of the search catalogue; the search list reads the getters of VideoLanItem.
 */
public class SearchItem extends VideoLanItem {
}
