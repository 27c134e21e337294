/*
 * Shows a grid of image URLs with one native ad row placed at position 6, and opens a full-screen
 * preview when an image is tapped. getItemViewType marks that slot, and onCreateViewHolder
 * inflates either the ad layout or the image layout for it. onBindViewHolder then loads the image
 * with Picasso, or fills the ad container through Utils.showNativeAd. After the slot, adapter
 * positions run one ahead of file indexes, so getItemCount and the bind step must shift together.
 */
package com.syvanix.hunterxhuntersongs.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.NativeAdLayout;
import com.syvanix.hunterxhuntersongs.ImagePreview;
import com.syvanix.hunterxhuntersongs.R;
import com.syvanix.hunterxhuntersongs.util.Utils;
import com.squareup.picasso.Picasso;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to start the preview activity and to show the native ad.
     */
    private final Activity mActivity;
    /**
     * Image URLs in display order; a null array gives an empty list.
     */
    private final String[] mFileList;

    public GalleryAdapter(Activity activity , String[] files) {
        mActivity = activity;
        mFileList = files;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NATIVE_AD_VIEW) {
            View nativeAdView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_list_row_native_ad, parent, false);
            return new NativeAdViewHolder(nativeAdView);
        } else {
            View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_list_row, parent, false);
            return new NormalViewHolder(normalView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding is only printed, and the row keeps whatever it showed
        // before.
        try {
            if (holder instanceof NormalViewHolder) {
                NormalViewHolder views = (NormalViewHolder) holder;
                // Rows after the ad slot at position 6 map back by one to their file.
                final int itemPosition = position > 6 ? position - 1 : position;
                // Each image is scaled to 200 by 200 pixels and cropped to fill the view.
                Picasso.get().load(mFileList[itemPosition]).resize(200,200).centerCrop().into(views.imageResource);
                views.imageResource.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent detailsIntent = new Intent(mActivity, ImagePreview.class);
                        // The preview receives the URL under the key ImageURL. The captured
                        // itemPosition keeps the tapped row's own file.
                        detailsIntent.putExtra("ImageURL", mFileList[itemPosition]);
                        mActivity.startActivity(detailsIntent);
                    }
                });
            } else if (holder instanceof NativeAdViewHolder) {
                NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                Utils.showNativeAd(mActivity, nativeAdViewHolder.nativeAdContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (mFileList != null) {
            // One row is added for the ad slot once the list reaches it. Example: 10 files give
            // 11 rows; 3 files give 3.
            return mFileList.length < 6 ? mFileList.length : mFileList.length + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the native ad is shown at this fixed slot
        if (position == 6) {
            return NATIVE_AD_VIEW;
        } else {
            // Every other position gets the default type 0, so it differs from NATIVE_AD_VIEW and
            // inflates the image row.
            return super.getItemViewType(position);
        }
    }

    /**
     * View type of the ad row; it must differ from the default type 0 that image rows report.
     */
    public static final int NATIVE_AD_VIEW = 1;

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        ImageView imageResource;

        public NormalViewHolder(View view) {
            super(view);
            imageResource = view.findViewById(R.id.image_resource);
        }
    }

    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        NativeAdLayout nativeAdContainer;

        public NativeAdViewHolder(View view) {
            super(view);
            nativeAdContainer = view.findViewById(R.id.native_ad_container);
        }
    }
}
