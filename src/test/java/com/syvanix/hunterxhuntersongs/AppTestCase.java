package com.syvanix.hunterxhuntersongs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;
import com.squareup.picasso.Picasso;
import com.syvanix.hunterxhuntersongs.adapters.MusicAdapter;
import com.syvanix.hunterxhuntersongs.models.Music;
import com.syvanix.hunterxhuntersongs.services.BackgroundAudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Starts the app as a phone would, MainActivity first, against stubs/www served at
 * Constants.BASE_URL, and waits until its lists have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final int SONG_MILLIS = 10000;
    protected static final int PREPARE_MILLIS = 500;

    protected final MockWebServer server = new MockWebServer();
    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity activity;
    /**
     * Serves the files under stubs/www.
     */
    protected final Dispatcher files = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                byte[] body = Files.readAllBytes(new File("stubs/www" + request.getPath()).toPath());
                return new MockResponse().setBody(new Buffer().write(body));
            } catch (IOException e) {
                return new MockResponse().setResponseCode(404);
            }
        }
    };

    @Before
    public void startApp() throws Exception {
        server.setDispatcher(files);
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.start(18080);
        // The app's static state outlives a test in Robolectric's sandbox; on a phone every start
        // of the process begins afresh.
        BackgroundAudioService.listOfMusics = null;
        BackgroundAudioService.lastPosition = -1;
        App.currentClick = 0;
        Music.storeDir = Environment.getExternalStorageDirectory() + "/hunter_music";
        idlePlayer();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> rvMusics().getAdapter() != null && sidebar().getChildCount() > 0
                && ((RecyclerView) activity.findViewById(R.id.rvWallpapers)).getAdapter() != null);
        for (Music music : BackgroundAudioService.listOfMusics) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getUrl()),
                    new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, PREPARE_MILLIS));
        }
    }

    @After
    public void stopApp() throws Exception {
        // App.onCreate sets Picasso's instance once a process; the next test starts the app again.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        server.shutdown();
    }

    /**
     * Gives the app a new shared player. Robolectric's player stands for the phone's, which reads a
     * duration of 0 before it has a song; the shadow needs media info for that.
     */
    public static void idlePlayer() {
        BackgroundAudioService.mp = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(null, new ShadowMediaPlayer.MediaInfo(0, 0));
        shadowOf(BackgroundAudioService.mp).doSetDataSource(null);
    }

    public static void waitUntil(BooleanSupplier condition) {
        if (!waitUntil(condition, 10000)) {
            fail("timed out");
        }
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds or the time
     * (in real milliseconds) is up; the network and background threads run meanwhile.
     */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            LockSupport.parkNanos(20_000_000);
        }
        return false;
    }

    protected static <T> T served(String path, Class<T> type) throws IOException {
        try (FileReader reader = new FileReader("stubs/www/" + path)) {
            return new Gson().fromJson(reader, type);
        }
    }

    protected RecyclerView rvMusics() {
        return activity.findViewById(R.id.rvMusics);
    }

    protected RecyclerView sidebar() {
        return activity.findViewById(R.id.rvSidebar);
    }

    /**
     * The song list's row at that position, scrolled into view.
     */
    protected MusicAdapter.ViewHolder row(int position) {
        rvMusics().scrollToPosition(position);
        waitUntil(() -> rvMusics().findViewHolderForAdapterPosition(position) != null);
        return (MusicAdapter.ViewHolder) rvMusics().findViewHolderForAdapterPosition(position);
    }

    protected void menuAction(int position, int itemId) {
        row(position).mToolbar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers Dexter's storage permission request as the user would: Android starts Dexter's
     * activity, which asks for the permission and gets the answer.
     */
    protected void answerPermission(boolean grant) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        DexterActivity dexterActivity = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertNotNull("no permission request shown", shadowOf(dexterActivity).getLastRequestedPermission());
        if (grant) {
            shadowOf(app).grantPermissions(permission);
        } else {
            shadowOf(app).denyPermissions(permission);
        }
        dexterActivity.onRequestPermissionsResult(0, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }
}
