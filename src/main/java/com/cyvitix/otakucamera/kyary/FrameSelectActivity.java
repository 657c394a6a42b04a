/*
 * Lets the user pick a frame for the captured image: it pushes the unlocked state into the grid
 * fragment on start, returns home when ImageDataHolder holds no captured image, and on selection
 * stores the frame and opens TrimmingActivity.
 */
package com.cyvitix.otakucamera.kyary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.utils.ImageDataHolder;

public class FrameSelectActivity extends KyaryActivity implements FrameGridFragment.FrameSelectedListener {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.kyary_frameselect);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();

        FrameGridFragment f = (FrameGridFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frameselect_grid_fragment);
        // Runs after super.onStart has started the fragment; the fragment's onResume then
        // refreshes the grid with this state.
        f.setUnlocked(this.isUnlocked());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bitmap image = ImageDataHolder.getInstance().getCapturedImage();
        if (image == null) {
            gotoHome();
        }
    }

    @Override
    public void onFrameSelect(FrameInformation info) {
        trackFrame(info.getFrameName());
        // The frame is passed through the shared holder rather than as an intent extra.
        ImageDataHolder.getInstance().setFrameInfo(info);

        Intent intent = new Intent(this, TrimmingActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Only tracked here; the navigation itself is left to the superclass.
                trackMenu("back");
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
