/*
 * Builds the main screen's tab pages and reloads them when the pager is told its data changed. The
 * caller passes the tab count, and getItem maps each position to one of three fragment types
 * through AppConstants. On notifyDataSetChanged, getItemPosition asks each page that implements
 * UpdateableFragment to reload, and returns the superclass answer, so pages are not rebuilt.
 */
package com.ellenia.manager.AL_AIN_Municipality.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ellenia.manager.AL_AIN_Municipality.fragments.FragmentApproved;
import com.ellenia.manager.AL_AIN_Municipality.fragments.FragmentPending;
import com.ellenia.manager.AL_AIN_Municipality.fragments.FragmentRejected;
import com.ellenia.manager.AL_AIN_Municipality.model.AppConstants;
import com.ellenia.manager.AL_AIN_Municipality.utill.UpdateableFragment;

/**
 * The main screen's three tabs: pending, approved and rejected.
 */
public class MyPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Supplied by the caller; getItem only has pages for the three AppConstants positions.
     */
    private final int tabCount;

    public MyPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case AppConstants.FRAGMENT_REQUISITIONS_PENDING:
                // A new fragment each call; FragmentStatePagerAdapter keeps and restores the
                // instances it has created.
                return new FragmentPending();
            case AppConstants.FRAGMENT_REQUISITIONS_APPROVED:
                return new FragmentApproved();
            case AppConstants.FRAGMENT_REQUISITIONS_REJECTED:
                return new FragmentRejected();
            default:
                // Any position other than the three constants yields no fragment.
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * Called for each page on notifyDataSetChanged: each page reloads its list and stays where it
     * is.
     */
    @Override
    public int getItemPosition(Object object) {
        // Pages that do not implement UpdateableFragment are left without a reload.
        if (object instanceof UpdateableFragment) {
            ((UpdateableFragment) object).updateData();
        }
        // PagerAdapter's default is POSITION_UNCHANGED, so the pager keeps each existing page
        // instead of recreating it.
        return super.getItemPosition(object);
    }
}
