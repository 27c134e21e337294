/*
 * Main screen. onCreate registers the activity where the Facebook interstitial code reads it, puts
 * FragmentAdapter's pages into the pager and asks the content server for the other apps. The
 * answer arrives later on the main thread and replaces the static listOfOtherApps, which the
 * sidebar adapter and Utils.showOtherAppsPopup both read. Until then the popup finds no apps and
 * shows nothing.
 */
package com.syvanix.hunterxhuntersongs;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.syvanix.hunterxhuntersongs.adapters.FragmentAdapter;
import com.syvanix.hunterxhuntersongs.adapters.SidebarAdapter;
import com.syvanix.hunterxhuntersongs.models.OtherApp;
import com.syvanix.hunterxhuntersongs.services.BackgroundAudioService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * The other apps from the server, shown in the sidebar and read by the other-apps popup.
     */
    public static ArrayList<OtherApp> listOfOtherApps = new ArrayList<>();

    RecyclerView rvSidebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Utils.showFacebookInterstitial builds its ad from this field, so it must be set before
        // any click can show one.
        BackgroundAudioService.mActivity = this;

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

        rvSidebar = findViewById(R.id.rvSidebar);
        rvSidebar.setLayoutManager(new LinearLayoutManager(this));
        // Retrofit runs the request off the main thread; the sidebar has no adapter until the
        // callback sets one.
        App.baseApiService.listOtherApps().enqueue(new Callback<ArrayList<OtherApp>>() {
            @Override
            public void onResponse(Call<ArrayList<OtherApp>> call, Response<ArrayList<OtherApp>> response) {
                // An error answer has no apps and leaves the sidebar empty.
                if (response.body() == null)
                    return;
                listOfOtherApps = response.body();
                rvSidebar.setAdapter(new SidebarAdapter(MainActivity.this, listOfOtherApps));
            }

            // A network failure keeps the earlier list, empty at first, and leaves the sidebar
            // without an adapter.
            @Override
            public void onFailure(Call<ArrayList<OtherApp>> call, Throwable t) {

            }
        });
    }
}
