/*
 * Wallpaper page. onCreateView inflates a three-column grid, starts the image-list request and
 * returns the view at once. The answer later arrives on the main thread and becomes a
 * GalleryAdapter over the returned strings.
 */
package com.syvanix.hunterxhuntersongs.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvanix.hunterxhuntersongs.App;
import com.syvanix.hunterxhuntersongs.R;
import com.syvanix.hunterxhuntersongs.adapters.GalleryAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallpapersFragment extends Fragment {

    /**
     * Kept in a field so that the callback, which runs after onCreateView has returned, can set
     * the adapter.
     */
    RecyclerView rvWallpapers;

    public WallpapersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wallpapers, container, false);

        rvWallpapers = rootView.findViewById(R.id.rvWallpapers);
        rvWallpapers.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // A new request starts each time the page's view is created, for example when the pager
        // rebuilds it.
        App.baseApiService.listImages().enqueue(new Callback<String[]>() {
            @Override
            public void onResponse(Call<String[]> call, Response<String[]> response) {
                rvWallpapers.setAdapter(new GalleryAdapter(getActivity(), response.body()));
            }

            // On failure the grid keeps no adapter and stays empty.
            @Override
            public void onFailure(Call<String[]> call, Throwable t) {

            }
        });

        return rootView;
    }
}
