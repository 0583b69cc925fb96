package com.torsabex.goodmorning.videostatus2018.activities.main.fullview;

import com.torsabex.goodmorning.videostatus2018.f.AppData;

import java.util.List;

/**
 * Full-screen player for the watch history. It works as BookmarkFullActivity does, over the
 * history list instead of the bookmarks. The "position" extra is an index into getHistory(), which
 * is also the order the history screen lists.
 */
public class HistoryFullActivity extends BookmarkFullActivity {

    @Override
    protected List<AppData> loadVideoList() {
        // Each call reads the database again, so "position" points at the tapped row only while
        // the history is unchanged.
        return videoDb.getHistory();
    }
}
