/*
 * Lists promoted apps as icons loaded with Picasso into each CustomViewHolder's ImageView. A tap
 * raises the shared click counter and may show an interstitial or popup. It then always passes
 * that app's id to Utils.openAppInGooglePlay.
 */
package com.syvanix.hunterxhuntersongs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvanix.hunterxhuntersongs.App;
import com.syvanix.hunterxhuntersongs.Constants;
import com.syvanix.hunterxhuntersongs.R;
import com.syvanix.hunterxhuntersongs.models.OtherApp;
import com.syvanix.hunterxhuntersongs.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class SidebarAdapter extends RecyclerView.Adapter<SidebarAdapter.CustomViewHolder> {
    private final Context mContext;
    /**
     * Read by both onBindViewHolder and getItemCount; it must not be null, since getItemCount
     * calls size on it.
     */
    private final List<OtherApp> mOtherAppList;

    public SidebarAdapter(Context context, List<OtherApp> otherAppList) {
        mContext = context;
        mOtherAppList = otherAppList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_sidebar_row, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        final OtherApp otherApp = mOtherAppList.get(position);
        // A new listener replaces the old one on every bind, so a recycled icon opens the app of
        // the row it now shows.
        holder.logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same counter and order of checks as MusicAdapter's play/pause button: AdMob,
                // then Facebook, then other apps. At most one is shown, and the store call below
                // runs on every tap.
                App.currentClick++;
                if (Arrays.asList(Constants.ADMOB_ADS_INTERSTITIAL_CLICKS).contains(App.currentClick)) {
                    Utils.showAdmobInterstitial(mContext);
                } else if (Arrays.asList(Constants.FACEBOOK_ADS_INTERSTITIAL_CLICKS).contains(App.currentClick)) {
                    Utils.showFacebookInterstitial();
                } else if (Arrays.asList(Constants.OTHER_APPS_INTERSTITIAL_CLICKS).contains(App.currentClick)) {
                    Utils.showOtherAppsPopup(mContext);
                }
                Utils.openAppInGooglePlay(mContext, otherApp.getAppId());
            }
        });
        // Icons are scaled to 80 by 80 pixels and cropped to fill the view.
        Picasso.get().load(otherApp.getUrlIcon()).resize(80, 80).centerCrop().into(holder.logoImage);

    }

    @Override
    public int getItemCount() {
        return mOtherAppList.size();
    }

    /**
     * Static, so holders keep no reference to the adapter; the logo view is looked up once and
     * reused across binds.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final ImageView logoImage;

        CustomViewHolder(View view) {
            super(view);

            logoImage = view.findViewById(R.id.app_logo);

        }
    }
}
