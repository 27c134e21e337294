/*
 * Declares three Retrofit GET calls, with paths relative to the client's base URL, whose JSON
 * replies become a song list, an array of wallpaper URL strings and a list of other apps.
 */
package com.syvanix.hunterxhuntersongs.callbacks;

import com.syvanix.hunterxhuntersongs.models.Music;
import com.syvanix.hunterxhuntersongs.models.OtherApp;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BaseApiService {


    @GET("ostkings/hunter/songs/hunter.json")
    Call<ArrayList<Music>> listMusics();


    @GET("ostkings/hunter/wallpapers/wallpapers.json")
    Call<String[]> listImages();
    @GET("rnbmusic/other/other_apps.json")
    Call<ArrayList<OtherApp>> listOtherApps();




}
