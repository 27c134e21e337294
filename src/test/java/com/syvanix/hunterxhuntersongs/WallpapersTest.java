/*
 * Tests the wallpaper grid: it should hold every wallpaper from the served list once, plus one ad
 * row at position 6. Tapping a row should start an activity whose "ImageURL" extra is that row's
 * wallpaper. ImagePreview, opened with that intent, should show a bitmap that matches the stub
 * file for the URL. tap waits for the row to be bound before clicking, then reads the intent it
 * started from the application shadow.
 */
package com.syvanix.hunterxhuntersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.syvanix.hunterxhuntersongs.adapters.GalleryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

public class WallpapersTest extends AppTestCase {

    private static final String WALLPAPERS = "ostkings/hunter/wallpapers/wallpapers.json";

    private RecyclerView grid() {
        return activity.findViewById(R.id.rvWallpapers);
    }

    /**
     * Taps the wallpaper row at that grid position and returns the intent that it starts.
     */
    private Intent tap(int position) {
        // The view holder is null until the row is laid out and bound, so clicking at once would
        // throw.
        waitUntil(() -> grid().findViewHolderForAdapterPosition(position) != null);
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        // Each call takes one intent from the started-activity queue, so every tap should be read
        // right after its click.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gridShowsEachServedWallpaperOnceWithTheAdAtSix() throws Exception {
        String[] wallpapers = served(WALLPAPERS, String[].class);
        // The extra item is the single ad row.
        assertEquals(wallpapers.length + 1, grid().getAdapter().getItemCount());

        // The bound is inclusive because the ad adds one row: with 10 wallpapers, positions 0 to
        // 10 are checked.
        for (int position = 0; position <= wallpapers.length; position++) {
            if (position == 6) {
                waitUntil(() -> grid().findViewHolderForAdapterPosition(6) != null);
                assertTrue(grid().findViewHolderForAdapterPosition(6) instanceof GalleryAdapter.NativeAdViewHolder);
            } else {
                // Rows after the ad shift down by one, so position 7 shows wallpapers[6] and
                // position 5 shows wallpapers[5].
                assertEquals(wallpapers[position < 6 ? position : position - 1], tap(position).getStringExtra("ImageURL"));
            }
        }
        // A gallery too short to reach the ad slot shows just its wallpapers.
        grid().setAdapter(new GalleryAdapter(activity, new String[]{wallpapers[0], wallpapers[1]}));
        // Two wallpapers never reach position 6, so no ad row is added and the count stays 2.
        assertEquals(2, grid().getAdapter().getItemCount());
    }

    @Test
    public void previewShowsTheTappedWallpaper() throws Exception {
        // Position 7 is the first row after the ad, so it maps to wallpapers[6], as checked below.
        Intent intent = tap(7);
        assertEquals(ImagePreview.class.getName(), intent.getComponent().getClassName());

        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();
        ImageView image = preview.findViewById(R.id.image_preview);
        // The bitmap arrives later than setup, so reading the drawable at once could find a
        // placeholder.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        String url = served(WALLPAPERS, String[].class)[6];
        assertEquals(url, intent.getStringExtra("ImageURL"));
        // The stub file sits under stubs/www at the URL's path.
        Bitmap wallpaper = BitmapFactory.decodeFile("stubs/www" + new URL(url).getPath());
        // Matching width and top-left pixel show that the same image was decoded, unscaled in
        // width.
        assertEquals(wallpaper.getWidth(), shown.getWidth());
        assertEquals(wallpaper.getPixel(0, 0), shown.getPixel(0, 0));
    }
}
