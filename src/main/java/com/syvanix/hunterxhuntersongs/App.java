package com.syvanix.hunterxhuntersongs;

import android.app.Application;

import com.squareup.picasso.Picasso;
import com.syvanix.hunterxhuntersongs.callbacks.BaseApiService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends Application {

    public static BaseApiService baseApiService;

    /**
     * Clicks on play buttons and sidebar icons, counted together for the interstitials.
     */
    public static int currentClick = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Picasso.get() otherwise waits on Picasso's content provider to hand it a context.
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        baseApiService = retrofit.create(BaseApiService.class);
    }
}
