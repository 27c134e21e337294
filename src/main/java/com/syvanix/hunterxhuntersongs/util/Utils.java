/*
 * Static helpers shared by the screens. The ad helpers each create a new ad and show it from their
 * load callback, so it appears when it arrives, or never if loading fails.
 * showFacebookInterstitial depends on BackgroundAudioService.mActivity and showOtherAppsPopup on
 * MainActivity.listOfOtherApps, so both rely on MainActivity.onCreate and its server answer.
 * setRingtone and the download task share copy.
 */
package com.syvanix.hunterxhuntersongs.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.syvanix.hunterxhuntersongs.Constants;
import com.syvanix.hunterxhuntersongs.MainActivity;
import com.syvanix.hunterxhuntersongs.R;
import com.syvanix.hunterxhuntersongs.models.OtherApp;
import com.syvanix.hunterxhuntersongs.services.BackgroundAudioService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class Utils {

    /**
     * Lets a long title wrap in the toolbar instead of being cut.
     */
    public static void setToolbarMultiLine(Toolbar toolbar) {
        // Only direct children are checked, and the toolbar creates its title view when a title is
        // set, so call this after setTitle.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setSingleLine(false);
                ((TextView) child).setEllipsize(null);
            }
        }
    }

    /**
     * Each call makes a new ad and request; loadAd returns at once and the ad shows itself in
     * onAdLoaded, possibly some time after the click.
     */
    public static void showAdmobInterstitial(Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Constants.ADMOB_INTERSTITIAL_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Uses the activity that MainActivity leaves in BackgroundAudioService.mActivity.
     */
    public static void showFacebookInterstitial() {
        // The same load-then-show pattern for Facebook, with BackgroundAudioService.mActivity as
        // the context.
        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(
                BackgroundAudioService.mActivity, Constants.FACEBOOK_INTERSTITIAL_ID);
        interstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd();
    }

    public static void showNativeAd(final Activity activity, final NativeAdLayout nativeAdLayout) {
        final NativeAd nativeAd = new NativeAd(activity, Constants.FACEBOOK_NATIVE_ID);
        nativeAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The layout keeps its old children until an ad loads; then the rendered ad
                // replaces them.
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(NativeAdView.render(activity, nativeAd));
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Shows one of the other apps flagged for interstitials, with a button to its store page; shows
     * nothing when none is flagged.
     */
    public static void showOtherAppsPopup(final Context context) {
        ArrayList<OtherApp> flaggedApps = new ArrayList<>();
        for (OtherApp otherApp : MainActivity.listOfOtherApps) {
            if (otherApp.isUseInInterstitial()) {
                flaggedApps.add(otherApp);
            }
        }
        // Also the case before the server list has arrived, since the list then starts empty.
        if (flaggedApps.isEmpty()) {
            return;
        }
        // nextInt(size) picks an index from 0 to size-1 with equal chance; with 3 flagged apps, 0,
        // 1 or 2.
        final OtherApp otherApp = flaggedApps.get(new Random().nextInt(flaggedApps.size()));

        ImageView background = new ImageView(context);
        background.setAdjustViewBounds(true);
        // Picasso fills the image asynchronously, so the dialog may show before its picture.
        Picasso.get().load(otherApp.getUrlBackground()).into(background);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(otherApp.getTitle());
        builder.setMessage(otherApp.getDescription());
        builder.setView(background);
        builder.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openAppInGooglePlay(context, otherApp.getAppId());
            }
        });
        // A null listener makes Cancel just close the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Opens the app's page in the Play Store app, or on the web when no store app is installed.
     */
    public static void openAppInGooglePlay(Context context, String appId) {
        // The market URI is handled by the store app; ActivityNotFoundException means none is
        // installed.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * Registers the file with MediaStore as a ringtone and makes it the phone's ringtone. Without
     * leave to write system settings, opens Android's screen that grants it instead.
     */
    public static void setRingtone(Context context, File file) {
        // After opening the settings screen it returns without changing the ringtone; the caller
        // must call again once leave is granted.
        if (!Settings.System.canWrite(context)) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // IS_RINGTONE makes the entry show up among the ringtones.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 MediaStore takes the file's bytes instead of its path.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
            // The new entry is empty; the copy below writes the song's bytes into it.
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (InputStream input = new FileInputStream(file);
                 OutputStream output = resolver.openOutputStream(uri)) {
                copy(input, output);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy returns without setting the ringtone.
                return;
            }
        } else {
            // Before Android 10 the entry only points at the existing file; no bytes are copied.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        }
        // Only the ringtone changes; notification and alarm sounds stay.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
    }

    /**
     * Neither stream is closed here; the caller owns both. For example, 20000 bytes arrive as
     * writes of 8192, 8192 and 3616, because only the count read each time is written.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    public static void shareIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title gives the chooser its default title, and the user picks the target app on
        // each share.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
