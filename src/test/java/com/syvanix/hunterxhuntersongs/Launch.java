package com.syvanix.hunterxhuntersongs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanix.hunterxhuntersongs.services.BackgroundAudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start, with Robolectric as the host: launches MainActivity against the content server
 * at Constants.BASE_URL, lets the main looper run until the lists have arrived, and prints the
 * screen. Not part of the test run; README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Launch {

    @Test
    public void start() throws Exception {
        AppTestCase.idlePlayer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestCase.waitUntil(() -> BackgroundAudioService.listOfFilteredMusics != null
                && !BackgroundAudioService.listOfFilteredMusics.isEmpty()
                && !MainActivity.listOfOtherApps.isEmpty());
        // Gives the images a moment to arrive.
        AppTestCase.waitUntil(() -> false, 3000);
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView) {
            line += ((ImageView) view).getDrawable() == null ? " (no image)" : " (image)";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
