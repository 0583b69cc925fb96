package com.torsabex.goodmorning.videostatus2018.e;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torsabex.goodmorning.videostatus2018.d.ItemClickListener;

/**
 * Turns taps and long presses on the rows of a RecyclerView into ItemClickListener calls with the
 * row view and its adapter position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ItemClickListener clickListener;

    /**
     * A null listener is allowed; every report is then skipped.
     */
    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true is what makes onTouchEvent report a tap on the finger-up event.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    /**
     * A single tap on a row is reported here; the event is not consumed, so the row's own views
     * still get it.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event goes to the detector, so it also sees the down event a long press starts with.
        boolean tapped = gestureDetector.onTouchEvent(e);
        // The row under the event's point is used, so a tap between rows reports nothing.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (tapped && child != null && clickListener != null) {
            clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Never intercepts, so RecyclerView scrolling is not affected.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
