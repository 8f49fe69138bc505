package com.fenrovex.designs1.Community;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrovex.designs1.R;
import com.squareup.picasso.Picasso;

/*
    Shows a community image (extra "image", its URL) on the whole screen; a tap closes it.
 */
public class FullscreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        ImageView image = findViewById(R.id.fullscreen_image);
        Picasso.get().load(getIntent().getStringExtra("image")).error(R.mipmap.ic_watermark).into(image);
        image.setOnClickListener(view -> finish());
    }
}
