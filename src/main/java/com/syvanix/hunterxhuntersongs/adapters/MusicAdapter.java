/*
 * Binds the song list in BackgroundAudioService's static fields to card rows, each with a toolbar
 * menu, seek bar, time label and play/pause button. Rows read the shared player
 * BackgroundAudioService.mp and each song's preparing, playing and paused flags to pick their
 * look. A Handler loop keeps each bound row's seek bar and time moving. Menu actions download a
 * song after a storage permission check, set a ringtone or share. Play/pause taps count toward
 * interstitials and go to the listener from setOnPlayPauseClickListener. The filter swaps
 * listOfFilteredMusics, which getItemCount and onBindViewHolder read.
 */
package com.syvanix.hunterxhuntersongs.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.syvanix.hunterxhuntersongs.App;
import com.syvanix.hunterxhuntersongs.Constants;
import com.syvanix.hunterxhuntersongs.R;
import com.syvanix.hunterxhuntersongs.listeners.OnDownloadListener;
import com.syvanix.hunterxhuntersongs.models.Music;
import com.syvanix.hunterxhuntersongs.services.BackgroundAudioService;
import com.syvanix.hunterxhuntersongs.util.DownloadMusicAsync;
import com.syvanix.hunterxhuntersongs.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> implements Filterable {
    /**
     * Cast to Activity for runOnUiThread, isDestroyed and Dexter, so it must be an Activity.
     */
    private Context mContext;
    /**
     * Posts the per-row update loops; each row's messages carry its ViewHolder as token, so they
     * can be removed one row at a time.
     */
    private Handler mHandler = new Handler();
    /**
     * Must be set through setOnPlayPauseClickListener before any play/pause tap; it receives the
     * tapped row's adapter position.
     */
    private OnPlayPauseClick onPlayPauseClick;

    public MusicAdapter(final Context context) {
        this.mContext = context;
        // Both static fields now point to the same list object, so every song is shown until the
        // filter puts another list in place.
        BackgroundAudioService.listOfFilteredMusics = BackgroundAudioService.listOfMusics;
    }

    /**
     * Callback for play/pause taps; on a tap the adapter only counts clicks for ads and leaves all
     * playback work to the implementer.
     */
    public interface OnPlayPauseClick {
        void onButtonClicked(int position);
    }

    public void setOnPlayPauseClickListener(OnPlayPauseClick onPlayPause) {
        this.onPlayPauseClick = onPlayPause;
    }


    /**
     * Holds the views of one music_list_row; onBindViewHolder resets their state on every bind
     * because rows are recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public Toolbar mToolbar;
        public SeekBar mSeekbar;
        public FloatingActionButton mPlayPause;
        public ProgressBar mProgressBar;
        public TextView mDuration;
        public LinearLayout parentRow;
        public FrameLayout mBorder;
        public CardView mCardView;

        public ViewHolder(View view) {
            super(view);
            mToolbar = view.findViewById(R.id.toolbar);
            mSeekbar = view.findViewById(R.id.seekbar);
            mPlayPause = view.findViewById(R.id.audio_play_pause);
            mProgressBar = view.findViewById(R.id.loading);
            mDuration = view.findViewById(R.id.duration);
            parentRow = view.findViewById(R.id.parent_row);
            mBorder = view.findViewById(R.id.border);
            mCardView = view.findViewById(R.id.cardview);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_row, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Formats milliseconds as zero-padded hours, minutes and seconds. Example: 3,725,000 ms gives
     * 1 hour; the remaining 125,000 ms gives 2 minutes; the last 5,000 ms gives 5 seconds; result
     * 01:02:05.
     */
    String getTimeString(long millis) {
        StringBuffer buf = new StringBuffer();
        int hours = (int) millis / (1000 * 60 * 60);
        int minutes = ((int) millis % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (((int) millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
        buf.append(String.format("%02d", hours))
                .append(":")
                .append(String.format("%02d", minutes)).append(":")
                .append(String.format("%02d", seconds));
        return buf.toString();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Reads the filtered list, so position lines up with the rows counted by getItemCount.
        final Music music = BackgroundAudioService.listOfFilteredMusics.get(position);


        final Toolbar toolbar = viewHolder.mToolbar;
        toolbar.setTitle(music.getName());
        Utils.setToolbarMultiLine(toolbar);

        // Every row takes its maximum and time label from the single shared player, whatever song
        // the row holds.
        if (BackgroundAudioService.mp != null) {
            viewHolder.mSeekbar.setMax(BackgroundAudioService.mp.getDuration());
            viewHolder.mDuration.setText(getTimeString(BackgroundAudioService.mp.getDuration()));
        }


        // One update loop per row view: the loop of its previous bind is removed first.
        mHandler.removeCallbacksAndMessages(viewHolder);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BackgroundAudioService.mp != null) {
                    int currentPosition = BackgroundAudioService.mp.getCurrentPosition();
                    viewHolder.mSeekbar.setProgress(currentPosition);
                    viewHolder.mDuration.setText(getTimeString(currentPosition));
                }
                // The loop ends once its activity is destroyed.
                if (!((Activity) mContext).isDestroyed())
                    mHandler.postAtTime(this, viewHolder, SystemClock.uptimeMillis() + 50);

            }
        });

        // A new listener replaces the old one on every bind, so a recycled seek bar never keeps a
        // previous row's handler.
        viewHolder.mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (BackgroundAudioService.mp != null) {
                    // Only touches made by the user seek; progress set by the update loop reports
                    // fromUser as false and is ignored.
                    if (fromUser) {
                        BackgroundAudioService.mp.seekTo(progress);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });


        // Recycled toolbars keep their menu, so it is inflated only once; inflating it again would
        // add duplicate entries.
        if (toolbar.getMenu().size() == 0)
            toolbar.inflateMenu(R.menu.music_item);


        // The lyrics entry is hidden on every bind. The download entries are made visible before
        // the check below, so a recycled row does not keep a downloaded song's hidden state.
        toolbar.getMenu().findItem(R.id.action_lyrics).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_download).setVisible(true);
        toolbar.getMenu().findItem(R.id.action_download_icon).setVisible(true);

        if (music.isDownloaded(mContext)) {
            toolbar.getMenu().findItem(R.id.action_download).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_download_icon).setVisible(false);
        }


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (menuItem.getItemId() == R.id.action_lyrics) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // The lyrics text is parsed as HTML before it is shown.
                    builder.setTitle(mContext.getResources().getString(R.string.lyrics) + " " + music.getName());
                    builder.setMessage(Html.fromHtml(music.getLyrics()));
                    builder.setPositiveButton(mContext.getResources().getString(R.string.ok), null);
                    builder.create().show();

                } else if (menuItem.getItemId() == R.id.action_download || menuItem.getItemId() == R.id.action_download_icon) {
                    if (music.isDownloaded(mContext)) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.music_already_downloaded), Toast.LENGTH_LONG).show();
                    } else {


                        // Asks for WRITE_EXTERNAL_STORAGE through Dexter; the download starts only
                        // after the permission is granted, and a denial only shows a toast.
                        Dexter.withActivity((Activity) mContext)
                                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        // Once the file is saved, the row is redrawn without its
                                        // download entries.
                                        new DownloadMusicAsync(mContext, music, new OnDownloadListener() {
                                            @Override
                                            public void onDownloaded(File file) {
                                                notifyItemChanged(position);
                                            }
                                        }).execute();
                                    }

                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse response) {
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.write_external_storage_denied), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                        // No rationale is shown; the permission request just
                                        // continues.
                                        token.continuePermissionRequest();
                                    }
                                }).check();

                    }

                } else if (menuItem.getItemId() == R.id.action_ringtone) {
                    // A downloaded song is set from its stored path. Otherwise a dialog offers to
                    // download it first, with Cancel doing nothing.
                    if (music.isDownloaded(mContext)) {
                        Utils.setRingtone(mContext, new File(music.getPath()));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getResources().getString(R.string.you_must_download_before_set_ring));
                        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Dexter.withActivity((Activity) mContext)
                                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .withListener(new PermissionListener() {
                                            @Override
                                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                                new DownloadMusicAsync(mContext, music, new OnDownloadListener() {
                                                    @Override
                                                    public void onDownloaded(File file) {
                                                        // The ringtone is set from the file the download
                                                        // reports, once the download finishes.
                                                        Utils.setRingtone(mContext, file);
                                                    }
                                                }).execute();
                                            }

                                            @Override
                                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                                Toast.makeText(mContext, mContext.getResources().getString(R.string.write_external_storage_denied), Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                                token.continuePermissionRequest();
                                            }
                                        }).check();
                            }

                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.create().show();
                    }

                } else if (menuItem.getItemId() == R.id.action_share) {
                    // The share_music string is filled with the song name and this app's package
                    // name.
                    Utils.shareIntent(mContext, String.format(mContext.getResources().getString(R.string.share_music), music.getName(), mContext.getPackageName()));
                }

                // Returning false leaves the menu click unmarked as handled.
                return false;
            }
        });


        // The default border and button tint are restored first, because a recycled row may still
        // carry the selected look; only the preparing and playing branches apply the selected
        // look.
        viewHolder.mBorder.setBackground(mContext.getResources().getDrawable(R.drawable.card_edge));
        viewHolder.mPlayPause.setBackgroundTintList(mContext.getColorStateList(R.color.edge));

        // While a song prepares, the button is disabled and the spinner takes the place of the
        // seek bar and time.
        if (music.isPreparing()) {
            viewHolder.mBorder.setBackground(mContext.getResources().getDrawable(R.drawable.card_edge_selected));
            viewHolder.mPlayPause.setBackgroundTintList(mContext.getColorStateList(R.color.edge_selected));

            viewHolder.mPlayPause.setImageResource(R.drawable.play);
            viewHolder.mPlayPause.setEnabled(false);
            viewHolder.mSeekbar.setVisibility(View.GONE);
            viewHolder.mDuration.setVisibility(View.GONE);
            viewHolder.mProgressBar.setVisibility(View.VISIBLE);
        } else if (music.isPlaying()) {
            viewHolder.mBorder.setBackground(mContext.getResources().getDrawable(R.drawable.card_edge_selected));
            viewHolder.mPlayPause.setBackgroundTintList(mContext.getColorStateList(R.color.edge_selected));

            // The maximum and total time are rewritten only when the player's duration differs
            // from the current maximum.
            if (viewHolder.mSeekbar.getMax() != BackgroundAudioService.mp.getDuration()) {
                viewHolder.mSeekbar.setMax(BackgroundAudioService.mp.getDuration());
                viewHolder.mDuration.setText(getTimeString(BackgroundAudioService.mp.getDuration()));
            }

            viewHolder.mPlayPause.setImageResource(R.drawable.pause);
            viewHolder.mPlayPause.setEnabled(true);
            viewHolder.mSeekbar.setVisibility(View.VISIBLE);
            viewHolder.mDuration.setVisibility(View.VISIBLE);
            viewHolder.mProgressBar.setVisibility(View.GONE);


        } else {
            // An idle song shows an enabled play button and hides the seek bar, time and spinner.
            viewHolder.mPlayPause.setImageResource(R.drawable.play);
            viewHolder.mPlayPause.setEnabled(true);
            viewHolder.mSeekbar.setVisibility(View.GONE);
            viewHolder.mDuration.setVisibility(View.GONE);
            viewHolder.mProgressBar.setVisibility(View.GONE);

        }

        // Runs after the state branches and overrides the icon of a playing song: play when
        // paused, pause otherwise; a preparing or idle song keeps play.
        if (music.isPaused()) {
            viewHolder.mPlayPause.setImageResource(R.drawable.play);
        } else if (music.isPlaying()) {
            viewHolder.mPlayPause.setImageResource(R.drawable.pause);
        }


        viewHolder.mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // App.currentClick is a counter shared with SidebarAdapter's taps. When its new
                // value is in a click list, at most one interstitial or popup is shown: AdMob is
                // checked first, then Facebook, then the other-apps popup.
                App.currentClick++;
                if (Arrays.asList(Constants.ADMOB_ADS_INTERSTITIAL_CLICKS).contains(App.currentClick)) {
                    Utils.showAdmobInterstitial(mContext);
                } else if (Arrays.asList(Constants.FACEBOOK_ADS_INTERSTITIAL_CLICKS).contains(App.currentClick)) {
                    Utils.showFacebookInterstitial();
                } else if (Arrays.asList(Constants.OTHER_APPS_INTERSTITIAL_CLICKS).contains(App.currentClick)) {
                    Utils.showOtherAppsPopup(mContext);
                }
                // Uses the bind-time position, and throws if no listener was set through
                // setOnPlayPauseClickListener.
                onPlayPauseClick.onButtonClicked(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not every song.
        return BackgroundAudioService.listOfFilteredMusics.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread.
     */
    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();

            // An empty query restores the full list object. Any other text shows only the
            // downloaded songs, and the text is never matched against names. Example: five songs
            // with two on disk and a query of "a" give a count of 2.
            if (charSequence.toString().isEmpty()) {
                filterResults.count = BackgroundAudioService.listOfMusics.size();
                filterResults.values = BackgroundAudioService.listOfMusics;
            } else {
                List<Music> filteredList = new ArrayList<>();
                for (Music music : BackgroundAudioService.listOfMusics) {
                    if (music.isDownloaded(mContext)) {
                        filteredList.add(music);
                    }
                }
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the shared filtered list read by getItemCount and onBindViewHolder, then
            // redraws every row.
            BackgroundAudioService.listOfFilteredMusics = (ArrayList<Music>) filterResults.values;
            notifyDataSetChanged();
        }
    };


}
