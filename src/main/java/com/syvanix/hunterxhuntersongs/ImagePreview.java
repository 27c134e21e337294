/*
 * Opens full screen and hands the extra's image address to Picasso, which loads it off the main
 * thread and sets it on the view once it arrives.
 */
package com.syvanix.hunterxhuntersongs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the image of the "ImageURL" extra full size.
 */
public class ImagePreview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        ImageView imagePreview = findViewById(R.id.image_preview);
        // Picasso.get() returns the instance that App.onCreate installed.
        Picasso.get().load(getIntent().getStringExtra("ImageURL")).into(imagePreview);
    }
}
