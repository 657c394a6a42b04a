/*
 * Adds a listener factory to Volley's ImageLoader that pairs an ImageView with a ProgressBar. A
 * response with a bitmap shows it and hides the bar, a response without one clears the view and
 * shows the bar, and an error shows errorImageResId.
 */
package com.cyvitix.otakucamera;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader whose listener shows a progress bar while an image loads.
 */
public class ImageLoaderEx extends ImageLoader {

    public ImageLoaderEx(RequestQueue queue, ImageCache imageCache) {
        // Inside this subclass, ImageCache names the ImageLoader.ImageCache interface inherited
        // from Volley, not asia.abeja.bitmap.ImageCache.
        super(queue, imageCache);
    }

    public static ImageListener getImageListener(final ImageView view, final ProgressBar progressBar,
            final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Volley calls onResponse with a null bitmap while the request is still
                    // loading, so the bar shows until the real bitmap arrives.
                    view.setImageDrawable(null);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                view.setImageResource(errorImageResId);
                progressBar.setVisibility(View.GONE);
            }
        };
    }
}
