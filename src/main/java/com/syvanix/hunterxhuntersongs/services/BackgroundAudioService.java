/*
 * Foreground service that only posts a now-playing notification; the MediaPlayer, song lists,
 * current row and activity are static fields that MusicFragment reads and writes. Each start
 * builds the notification from the musicName extra under id 1, so a new start replaces the text,
 * and stopping the service removes it.
 */
package com.syvanix.hunterxhuntersongs.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.syvanix.hunterxhuntersongs.MainActivity;
import com.syvanix.hunterxhuntersongs.R;
import com.syvanix.hunterxhuntersongs.models.Music;

import java.util.ArrayList;

public class BackgroundAudioService extends Service {
    public static final String CHANNEL_ID = "channel1";
    public static final String CHANNEL_NAME = "MY_APP_N_CHANNEL";

    /**
     * Created when the class loads and reused for every song; MusicFragment resets it before
     * loading a new one.
     */
    public static MediaPlayer mp = new MediaPlayer();
    /**
     * -1 means no song is loaded; otherwise an index into listOfFilteredMusics.
     */
    public static int lastPosition = -1;
    public static Activity mActivity;

    public static ArrayList<Music> listOfMusics;
    public static ArrayList<Music> listOfFilteredMusics;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Holds the song title set by MusicFragment.startService.
        String musicName = intent.getStringExtra("musicName");
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

        Intent broadcastIntent = new Intent(this, MainActivity.class);
        PendingIntent actionIntent = PendingIntent.getBroadcast(this,
                0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Channels exist only from Android 8; creating one whose id already exists adds no
        // duplicate, so doing it on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW
            );

            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(R.drawable.play)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(musicName)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setColor(Color.BLUE)

                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)

                .build();

        // After startForegroundService this must be called promptly, or the system stops the app
        // with an error.
        startForeground(1, notification);


        // If the system kills the service it is not recreated.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
