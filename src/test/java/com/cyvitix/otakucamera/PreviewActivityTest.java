package com.cyvitix.otakucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.SeekBar;

import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.utils.ImageDataHolder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    @Before
    public void setUp() {
        ImageDataHolder holder = ImageDataHolder.getInstance();
        holder.setCroppedImage(CameraScreensTestApp.photo(300, 300));
        Bitmap frame = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        frame.setPixels(new int[400 * 400], 0, 400, 40, 40, 400, 400);
        holder.setFrameImage(frame);
        holder.setFrameInfo(new FrameInformation("default01.ja", "default01_ja_1.png", null, "ja", false));
    }

    private static Bitmap moved(PreviewActivity preview, int seekBarId, int progress) {
        SeekBar bar = preview.findViewById(seekBarId);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return ImageDataHolder.getInstance().getProcessedImage().copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void previewFiltersThePhotoWithTheFrameAndTheSlidersChangeIt() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        Bitmap first = ImageDataHolder.getInstance().getProcessedImage().copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(480, first.getWidth());
        assertEquals(Color.RED, first.getPixel(5, 5));
        assertFalse(Color.RED == first.getPixel(240, 240));

        Bitmap edges = moved(preview, R.id.edgeSeekBar, 0);
        assertFalse(first.sameAs(edges));
        assertFalse(edges.sameAs(moved(preview, R.id.baseToneSeekBar, 0)));
    }

    @Test
    public void aColourFramePreviewKeepsThePhotoForItsRecreation() {
        ImageDataHolder.getInstance().setFrameInfo(new FrameInformation("default01.ja", "default01@color_ja_3.png", null, "ja", true));
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class).setup();
        preview.recreate();

        assertFalse(ImageDataHolder.getInstance().getCroppedImage().isRecycled());
        assertEquals(480, ImageDataHolder.getInstance().getProcessedImage().getWidth());
    }

    @Test
    public void saveWritesAJpegToThePicturesFolder() throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        preview.findViewById(R.id.previewImageView).performClick();
        ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        share.clickOnItem(indexOf(share, "Save"));

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "OtakuCamera");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        assertEquals(480, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    static int indexOf(ShadowAlertDialog dialog, String item) {
        CharSequence[] items = dialog.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                return i;
            }
        }
        throw new AssertionError(item + " is not offered");
    }
}
