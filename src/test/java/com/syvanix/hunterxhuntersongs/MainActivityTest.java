/*
 * Each test starts from AppTestCase's running MainActivity, whose music list, sidebar and
 * wallpapers have already loaded from the stub server with App.currentClick at 0. The tests check
 * the two pages and the activity registration, that the sidebar rows match the served JSON and
 * open store pages, and that play-button and sidebar clicks share one counter which shows the
 * other-apps popup at click 2.
 */
package com.syvanix.hunterxhuntersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanix.hunterxhuntersongs.models.OtherApp;
import com.syvanix.hunterxhuntersongs.services.BackgroundAudioService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTheMusicAndWallpapersPages() {
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals("Music", pages.getPageTitle(0));
        assertEquals("Wallpapers", pages.getPageTitle(1));
        // The Facebook interstitial code reads this field, so onCreate must have set it.
        assertSame(activity, BackgroundAudioService.mActivity);
    }

    @Test
    public void sidebarShowsEachOtherAppAndOpensItsStorePage() throws Exception {
        // The expected apps come from the same stub file the server answers with, so the test
        // follows the stub data.
        OtherApp[] otherApps = served("rnbmusic/other/other_apps.json", OtherApp[].class);
        assertEquals(otherApps.length, sidebar().getChildCount());
        // Waits until Picasso has set the last row's icon before clicking.
        waitUntil(() -> ((ImageView) sidebar().getChildAt(otherApps.length - 1)).getDrawable() != null);

        // The second row opens the store page of the second app in the served list.
        sidebar().getChildAt(1).performClick();
        assertEquals("market://details?id=" + otherApps[1].getAppId(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void clicksCountTogetherAndShowAtMostOneInterstitial() throws Exception {
        // Click 1 is in no list, so no dialog shows.
        row(0).mPlayPause.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // Click 2 is in OTHER_APPS_INTERSTITIAL_CLICKS, so the popup shows along with the row's
        // own store intent, which the next line drains.
        sidebar().getChildAt(0).performClick();
        shadowOf(app).getNextStartedActivity();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        // The popup picks a flagged app at random, so the shown app is found by its title.
        String title = ((TextView) popup.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
        OtherApp shown = null;
        for (OtherApp otherApp : MainActivity.listOfOtherApps) {
            if (otherApp.getTitle().equals(title)) {
                shown = otherApp;
            }
        }
        // If no title matched, shown is null and the test fails here.
        assertTrue(shown.isUseInInterstitial());
        ((AlertDialog) popup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + shown.getAppId(), shadowOf(app).getNextStartedActivity().getDataString());

        // Clicks 3 and 4 are in no list, and 5 is an AdMob one: no other popup shows.
        for (int click = 3; click <= 5; click++) {
            sidebar().getChildAt(1).performClick();
        }
        // The play click, the first sidebar click and the three loop clicks make 5.
        assertEquals(5, App.currentClick);
        assertSame(popup, ShadowDialog.getLatestDialog());
    }
}
