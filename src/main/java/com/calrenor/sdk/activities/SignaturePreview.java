package com.calrenor.sdk.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.imageloader.ImageLoader;

/**
 * Shows the preview image of a signature appearance design: extras "title" and "image_url".
 */
public class SignaturePreview extends AuthenticatedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.signaturePreview);
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        tintToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
        ImageView image = findViewById(ResourceIds.previewImage);
        new ImageLoader(this).displayImage(getIntent().getStringExtra("image_url"), image, this, true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
