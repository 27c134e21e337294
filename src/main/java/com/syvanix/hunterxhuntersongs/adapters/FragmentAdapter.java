/*
 * Supplies a two-page pager: position 0 builds a music list fragment and position 1 a wallpaper
 * grid fragment, and getPageTitle gives each page its tab title.
 */
package com.syvanix.hunterxhuntersongs.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvanix.hunterxhuntersongs.fragments.MusicFragment;
import com.syvanix.hunterxhuntersongs.fragments.WallpapersFragment;

public class FragmentAdapter extends FragmentPagerAdapter {
    public FragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call; any position other than 0 or 1 falls through to
        // null.
        switch (position) {
            case 0:
                return new MusicFragment();

            case 1:
                return new WallpapersFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Music";
            case 1:
                return "Wallpapers";
        }
        return null;
    }
}
