/*
 * Shows the song list and plays one song at a time through static state in BackgroundAudioService:
 * the shared MediaPlayer, the song lists, the current row index and the activity used as context.
 * Songs are fetched once per process and reused by later views, and the adapter is built only once
 * they exist. Row taps reach playMusic, which either loads a new song or pauses and resumes the
 * current one. It then updates each song's flags, redraws the rows, and starts or stops the
 * service that shows the now-playing notification.
 */
package com.syvanix.hunterxhuntersongs.fragments;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.syvanix.hunterxhuntersongs.App;
import com.syvanix.hunterxhuntersongs.R;
import com.syvanix.hunterxhuntersongs.adapters.MusicAdapter;
import com.syvanix.hunterxhuntersongs.models.Music;
import com.syvanix.hunterxhuntersongs.services.BackgroundAudioService;
import com.syvanix.hunterxhuntersongs.util.EqualSpacingItemDecoration;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MusicFragment extends Fragment {


    RecyclerView rvMusics;


    /**
     * Stays null until the songs are available and initAdapter has run.
     */
    MusicAdapter adapter;


    public MusicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_music, container, false);


        rvMusics = rootView.findViewById(R.id.rvMusics);

        // Setting an empty list before the request makes a view created while it is pending skip a
        // second request; that view goes to initAdapter instead.
        if (BackgroundAudioService.listOfMusics == null) {
            BackgroundAudioService.listOfMusics = new ArrayList<>();
            App.baseApiService.listMusics().enqueue(new Callback<ArrayList<Music>>() {
                @Override
                public void onResponse(Call<ArrayList<Music>> call, Response<ArrayList<Music>> response) {
                    // An error answer has no songs and counts as a failure.
                    if (response.body() == null) {
                        onFailure(call, null);
                        return;
                    }
                    // Both statics get the same list object from the reply, so the filtered list
                    // starts as the full list.
                    BackgroundAudioService.listOfMusics = response.body();
                    BackgroundAudioService.listOfFilteredMusics = response.body();

                    initAdapter();
                }

                // On failure no adapter is set and the list is cleared again, so the next
                // onCreateView asks for the songs again.
                @Override
                public void onFailure(Call<ArrayList<Music>> call, Throwable t) {
                    BackgroundAudioService.listOfMusics = null;
                }
            });
        } else {
            initAdapter();
        }
        SegmentedGroup segmentedGroup = rootView.findViewById(R.id.segmented_top);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // There is nothing to filter until the songs have arrived.
                if (adapter == null)
                    return;
                // The adapter's filter gets the key downloads_only for that button and an empty
                // string for any other choice.
                if (checkedId == R.id.downloads_only)
                    adapter.getFilter().filter("downloads_only");
                else
                    adapter.getFilter().filter("");

            }
        });


        return rootView;
    }


    /**
     * position indexes listOfFilteredMusics, and lastPosition holds the row loaded into the shared
     * player, or -1 for none; a different row loads that song, the same row toggles pause and
     * resume. Example: with lastPosition -1, a tap on row 2 clears no old row, marks row 2
     * preparing and sets lastPosition to 2; a second tap on row 2 pauses it.
     */
    public void playMusic(int position) {

        if (position != BackgroundAudioService.lastPosition) {
            if (BackgroundAudioService.lastPosition != -1) {
                BackgroundAudioService.listOfFilteredMusics.get(BackgroundAudioService.lastPosition).setPlaying(false);
                BackgroundAudioService.listOfFilteredMusics.get(BackgroundAudioService.lastPosition).setPaused(true);
                BackgroundAudioService.listOfFilteredMusics.get(BackgroundAudioService.lastPosition).setPreparing(false);
            }
            BackgroundAudioService.listOfFilteredMusics.get(position).setPreparing(true);
            try {
                // Cleared so that a completion reported before the new song is prepared does not
                // touch its row or stop the service.
                playedFirst = false;
                // reset returns the player to the idle state from whatever state the last song
                // left it in, which setDataSource requires.
                BackgroundAudioService.mp.reset();
                BackgroundAudioService.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                BackgroundAudioService.mp.setLooping(false);
                BackgroundAudioService.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // startService reads the name at lastPosition, which is assigned right
                        // after prepareAsync returns.
                        playedFirst = true;
                        startService();
                        BackgroundAudioService.mp.start();
                        BackgroundAudioService.listOfFilteredMusics.get(position).setPlaying(true);
                        BackgroundAudioService.listOfFilteredMusics.get(position).setPaused(false);
                        BackgroundAudioService.listOfFilteredMusics.get(position).setPreparing(false);

                        adapter.notifyDataSetChanged();
                    }
                });

                BackgroundAudioService.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (playedFirst) {
                            stopService();
                            // The row shows as paused after the song ends while lastPosition keeps
                            // this row, so the next tap calls start, which plays from the
                            // beginning.
                            BackgroundAudioService.listOfFilteredMusics.get(position).setPaused(true);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
                BackgroundAudioService.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                        // Returning false makes the MediaPlayer call the completion listener next,
                        // where playedFirst decides whether the row and service are touched.
                        return false;
                    }
                });


                // The data source is always the song's trimmed URL, not the downloaded file path.
                BackgroundAudioService.mp.setDataSource(BackgroundAudioService.listOfFilteredMusics.get(position).getSourceURI(getActivity()));


                BackgroundAudioService.mp.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // The song can't be played: its row goes back to idle and no song is current.
                BackgroundAudioService.listOfFilteredMusics.get(position).setPreparing(false);
                BackgroundAudioService.lastPosition = -1;
                adapter.notifyDataSetChanged();
                return;
            }
            // Recorded once setup succeeded, so the next tap on this row goes to the pause/resume
            // branch.
            BackgroundAudioService.lastPosition = position;
            adapter.notifyDataSetChanged();


        } else {
            // Same row: a paused or finished song resumes and restarts the notification service,
            // while a playing one pauses and stops it.
            if (BackgroundAudioService.mp.isPlaying()) {
                BackgroundAudioService.mp.pause();
                BackgroundAudioService.listOfFilteredMusics.get(position).setPaused(true);
                stopService();
            } else {
                BackgroundAudioService.mp.start();
                startService();
                BackgroundAudioService.listOfFilteredMusics.get(position).setPaused(false);
            }
            adapter.notifyDataSetChanged();
        }
    }


    boolean playedFirst = false;

    /**
     * Creates a fresh adapter on this view's RecyclerView and routes each row's play/pause tap, by
     * row position, to playMusic.
     */
    public void initAdapter() {
        adapter = new MusicAdapter(getActivity());
        adapter.setOnPlayPauseClickListener(new MusicAdapter.OnPlayPauseClick() {
            @Override
            public void onButtonClicked(int position) {
                playMusic(position);
            }
        });

        rvMusics.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvMusics.addItemDecoration(new EqualSpacingItemDecoration(20));
        rvMusics.setAdapter(adapter);
    }


    /**
     * Sends the current song's name to BackgroundAudioService for its notification, using
     * startForegroundService from Android 8 on; mActivity must be set and lastPosition must point
     * at a valid row.
     */
    public void startService() {

        // lastPosition indexes the filtered list, so the name is read from it.
        String songName = BackgroundAudioService.listOfFilteredMusics.get(BackgroundAudioService.lastPosition).getName();
        Intent serviceIntent = new Intent(BackgroundAudioService.mActivity, BackgroundAudioService.class);
        serviceIntent.putExtra("musicName", songName);

        ContextCompat.startForegroundService(BackgroundAudioService.mActivity, serviceIntent);


    }

    /**
     * Stops the service, which also takes down its foreground notification; the caller has already
     * paused the song or it has finished.
     */
    public void stopService() {
        Intent serviceIntent = new Intent(BackgroundAudioService.mActivity, BackgroundAudioService.class);
        BackgroundAudioService.mActivity.stopService(serviceIntent);
    }


}
