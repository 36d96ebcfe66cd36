/*
 * Builds its single view in code instead of from a layout: a black, tap-to-close ImageView filled
 * by ChapterImageUtil.
 */
package com.zh.joke.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zh.joke.util.ChapterImageUtil;

/**
 * A story's image on a black screen, as large as it fits (extra INTENT_KEY_IMAGE_URL); a tap
 * closes it.
 */
public class JokeBigImageActivity extends JokeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER scales the whole image to fit the view and centres it, keeping its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        setContentView(imageView);
        // Loading starts only after the view is the content, using the URL from the intent extra.
        ChapterImageUtil.loadImage(imageView, getIntent().getStringExtra("INTENT_KEY_IMAGE_URL"));
    }
}
