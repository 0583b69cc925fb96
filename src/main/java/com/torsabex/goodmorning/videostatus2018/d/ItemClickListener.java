package com.torsabex.goodmorning.videostatus2018.d;

import android.view.View;

/**
 * Row tap and long-press callbacks, with the row view and its adapter position.
 */
public interface ItemClickListener {

    /**
     * position may be RecyclerView.NO_POSITION for a row being removed.
     */
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
