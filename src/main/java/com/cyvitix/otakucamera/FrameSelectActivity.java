/*
 * Hosts the frame grid and the package picker, and routes their callbacks. A picked package is
 * forwarded to the grid fragment. A picked frame, or the "none" frame from the skip menu item, is
 * stored in the shared ImageDataHolder before TrimmingActivity starts. The shop item opens the
 * frame store. The screen needs a captured image, so each resume without one sends the user back
 * home.
 */
package com.cyvitix.otakucamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cyvitix.otakucamera.base.OtakuCameraActivity;
import com.cyvitix.otakucamera.flag.PackageSelectFragment;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.utils.ImageDataHolder;
import com.cyvitix.otakucamera.utils.Tracking;

public class FrameSelectActivity extends OtakuCameraActivity implements
        FrameGridFragment.FrameSelectedListener, PackageSelectFragment.FramePackageSelectListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acvivity_frameselect);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no captured image there is nothing to frame, so the user is sent home. This is
        // checked on every resume, including returns from later screens.
        if (ImageDataHolder.getInstance().getCapturedImage() == null) {
            gotoHomeActivity();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frame_select, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onFramePackageSelect(FramePackageInformation framePackage) {
        // The grid is looked up by its layout id; when the layout has no such fragment, the
        // selection is dropped.
        FrameGridFragment frameGrid = (FrameGridFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frameselect_grid_fragment);
        if (frameGrid != null) {
            frameGrid.selectFramePackage(framePackage);
        }
    }

    @Override
    public void onFrameSelect(FrameInformation frameInfo) {
        // The choice reaches TrimmingActivity through the shared ImageDataHolder, not through the
        // intent.
        ImageDataHolder.getInstance().setFrameInfo(frameInfo);

        Intent intent = new Intent(this, TrimmingActivity.class);
        startActivity(intent);
    }

    @Override
    public void onFrameStoreSelect() {
        Intent intent = new Intent(this, FrameStoreListActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // Case order does not affect matching: menu_item_next and menu_item_shop are still handled
        // by their own cases even though they are listed after default. The home item records its
        // tracking event and then gets the default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button, then fall through to the default handling
            case android.R.id.home:
                Tracking.menu("home");
            default:
                res = super.onOptionsItemSelected(item);
                break;
            case R.id.menu_item_next:
                Tracking.menu("skip_frame");

                // なしを選択当てる
                ImageDataHolder.getInstance().setFrameInfo(
                        new FrameInformation("none", "no_frame", null, "none", false));

                Intent intent = new Intent(this, TrimmingActivity.class);
                startActivity(intent);
                res = true;
                break;
            case R.id.menu_item_shop:
                Tracking.menu("frame_shop");

                onFrameStoreSelect();
                res = true;
                break;
        }

        return res;
    }

}
