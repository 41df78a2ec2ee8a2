/*
 * Displays one remote image full screen in a zoomable view. The image address comes from the
 * "avatar" extra of the starting intent, and Glide loads it as a bitmap. The progress bar is
 * hidden once loading ends, whether it succeeds or fails. A failed load shows a toast and closes
 * the screen. The layout, the widget lookup and an empty title are supplied through overrides of
 * Base.
 */
package com.sysaro.flippy.app.mics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.mics.libraries.ZoomableImageView;
import com.sysaro.flippy.app.util.Mics;

public class ImagePreview extends Base {

    private ZoomableImageView zoomableImageView;
    private ProgressBar progressBar;
    private Intent intent;
    private String avatar;
    private Context context;
    private View layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActions();
    }

    private void setActions() {
        intent = getIntent();
        context = this;
        avatar = intent.getStringExtra("avatar");
        // The callback uses progressBar and zoomableImageView, so both fields must be assigned
        // before Glide delivers a result.
        Glide.with(context).load(avatar).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                progressBar.setVisibility(View.GONE);
                // resource is null only when onLoadFailed forwards here, so the user gets an error
                // toast and the preview closes instead of showing an empty view.
                if (resource == null) {
                    Mics.showToast(context, "Failed to load image", true);
                    finish();
                } else {
                    zoomableImageView.setImageBitmap(resource);
                }
            }

            // Glide reports a failed load here rather than as a null resource.
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                onResourceReady(null, null);
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void setUpWidget() {
        // Looks up the views that the Glide callback writes to, then starts the load.
        zoomableImageView = (ZoomableImageView) findViewById(R.id.zoomableImageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        layout = findViewById(R.id.layout);
        setActions();
    }

    @Override
    protected String setTitle() {
        return "";
    }


}
