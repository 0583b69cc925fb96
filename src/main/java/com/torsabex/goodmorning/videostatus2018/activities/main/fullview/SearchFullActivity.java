package com.torsabex.goodmorning.videostatus2018.activities.main.fullview;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torsabex.goodmorning.videostatus2018.model.videosearch.SearchItem;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoLanItem;
import com.torsabex.goodmorning.videostatus2018.utils.EncryptedConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one search result in the language full view. SearchVdsActivity.openFullView passes the
 * result as "vds*" extras; the list shown holds only that video.
 */
public class SearchFullActivity extends LanguageFullActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The one-item list is shown at index 0, whatever index the result had in the search.
        getIntent().putExtra("position", 0);
        // The player cues EncryptedConfig.emptyValue, which the list screens set before they open
        // the full view; the search screen does not, so the result's YouTube id is set here.
        EncryptedConfig.emptyValue = getIntent().getStringExtra("vdsLink");
        // Called after both assignments, so the parent's setup already sees index 0 and the
        // result's YouTube id.
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the search item from the extras the way Gson builds it from the server's JSON. Search
     * results are YouTube videos ("vdsLink" is the YouTube id), so download and share are on.
     */
    @Override
    protected List<VideoLanItem> loadVideoList() {
        Intent intent = getIntent();
        // Missing extras become JSON nulls, which leave the matching SearchItem fields null.
        JsonObject item = new JsonObject();
        item.addProperty("id", intent.getStringExtra("vdsId"));
        item.addProperty("catId", intent.getStringExtra("vdsCatId"));
        item.addProperty("title", intent.getStringExtra("vdsName"));
        item.addProperty("size", intent.getStringExtra("vdsSize"));
        item.addProperty("views", intent.getStringExtra("vdsViewer"));
        item.addProperty("length", intent.getStringExtra("vdsLength"));
        item.addProperty("language", intent.getStringExtra("vdsLanguage"));
        item.addProperty("youtubeId", intent.getStringExtra("vdsLink"));
        item.addProperty("isYoutube", "1");
        List<VideoLanItem> videos = new ArrayList<>();
        // The property names must match what SearchItem maps from the server JSON; Gson ignores a
        // name it does not know, without any error.
        videos.add(new Gson().fromJson(item, SearchItem.class));
        return videos;
    }
}
