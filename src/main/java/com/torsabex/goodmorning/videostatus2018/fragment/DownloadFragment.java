/*
 * Inflates a four-row menu and gives every row one shared listener, which picks an activity class
 * from the tapped view's id and starts it from the hosting activity. The wishlist row opens
 * BookmarkActivity, history opens HistoryActivity and upload opens UploadVideoActivity; every
 * other id, which includes the downloads row, opens MyDownloadActivity.
 */
package com.torsabex.goodmorning.videostatus2018.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.activities.main.MyDownloadActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.BookmarkActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.HistoryActivity;
import com.torsabex.goodmorning.videostatus2018.activities.others.UploadVideoActivity;

/**
 * Last tab: one row each for the downloaded videos, the wishlist, the watch history and the
 * upload form; a tapped row opens that screen.
 */
public class DownloadFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here as well would give the view a second parent.
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);

        // rowClickListener is a field initializer, so it is already set when onCreateView runs;
        // all four rows share that one instance.
        rootView.findViewById(R.id.lyDownloads).setOnClickListener(rowClickListener);
        rootView.findViewById(R.id.lyWishlist).setOnClickListener(rowClickListener);
        rootView.findViewById(R.id.lyHistory).setOnClickListener(rowClickListener);
        rootView.findViewById(R.id.lyUpload).setOnClickListener(rowClickListener);

        return rootView;
    }

    /**
     * The anonymous class belongs to the fragment, so startActivity and getActivity inside it are
     * the enclosing fragment's methods.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Class<?> screen;
            switch (view.getId()) {
                case R.id.lyWishlist:
                    screen = BookmarkActivity.class;
                    break;
                case R.id.lyHistory:
                    screen = HistoryActivity.class;
                    break;
                case R.id.lyUpload:
                    screen = UploadVideoActivity.class;
                    break;
                // Any id without its own case lands here, lyDownloads included, so a row added
                // later opens MyDownloadActivity until it gets a case.
                default:
                    screen = MyDownloadActivity.class;
                    break;
            }
            startActivity(new Intent(getActivity(), screen));
        }
    };
}
