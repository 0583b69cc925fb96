package com.torsabex.goodmorning.videostatus2018.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torsabex.goodmorning.videostatus2018.R;
import com.torsabex.goodmorning.videostatus2018.fragment.CategoryFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.DownloadFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.LatestFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.MoreAppsFragment;
import com.torsabex.goodmorning.videostatus2018.fragment.PopularFragment;

/**
 * Shows five tabs; the position given to getItem and getPageTitle picks fragment and title, so the
 * two switches must stay in the same order.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    public static Context context;

    public TabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Stored in a static field, so the newest adapter's context is the one getPageTitle uses
        // for titles.
        TabsPagerAdapter.context = context;
    }

    @Override
    public Fragment getItem(int position) {


        // Stays null for any position outside 0 to 4.
        Fragment frag = null;

        switch (position) {

            case 0:
                frag = new CategoryFragment();
                break;

            case 1:
                frag = new LatestFragment();
                break;

            case 2:
                frag = new PopularFragment();
                break;

            case 3:
                frag = new MoreAppsFragment();
                break;

            case 4:
                frag = new DownloadFragment();
                break;

        }
        return frag;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle, or a position with no case yields a null
        // fragment or title.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position)

    {
        // Stays null for any position outside 0 to 4.
        String title = null;

        switch (position) {

            case 0:
                title = context.getResources().getString(R.string.tab_1);
                break;

            case 1:
                title = context.getResources().getString(R.string.tab_2);
                break;

            case 2:
                title = context.getResources().getString(R.string.tab_3);
                break;

            case 3:
                // Position 3 uses the moreapps string, not tab_4, which belongs to position 4.
                title = context.getResources().getString(R.string.moreapps);
                break;

            case 4:
                title = context.getResources().getString(R.string.tab_4);
                break;

        }

        return title;
    }

}
