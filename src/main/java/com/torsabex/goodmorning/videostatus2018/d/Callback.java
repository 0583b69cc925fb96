package com.torsabex.goodmorning.videostatus2018.d;

/**
 * Load-more listener of the paged lists: an adapter calls onAction once its last row is bound, and
 * the host fetches the next page.
 */
public interface Callback {

    /**
     * Called while binding, on the main thread; it should return quickly.
     */
    void onAction();
}
