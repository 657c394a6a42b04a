/*
 * Screen tests for the preview. Before each test the holder gets a cropped photo, a frame and the
 * frame's info. The checks cover the filtered result and its sliders, recreation with a colour
 * frame, the tone threshold, saving and its rating prompt, a failed save, and sharing to other
 * apps. share and titleAfterOk drive the dialogs that tapping the photo opens.
 */
package com.cyvitix.otakucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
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

/**
 * NATIVE graphics mode gives bitmaps real pixels, so getPixel and sameAs compare actual filter
 * output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameraScreensTestApp.class, shadows = ShadowScanningMediaScanner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    @Before
    public void setUp() {
        holdPhotoAndFrame();
    }

    /** What trimming leaves in the holder: a cropped photo, a mono frame with a red border. */
    static void holdPhotoAndFrame() {
        ImageDataHolder holder = ImageDataHolder.getInstance();
        holder.setCroppedImage(CameraScreensTestApp.photo(300, 300));
        Bitmap frame = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // Clears a transparent 400 x 400 centre starting at (40, 40), which leaves a 40-pixel red
        // border around the 480 x 480 frame.
        frame.setPixels(new int[400 * 400], 0, 400, 40, 40, 400, 400);
        holder.setFrameImage(frame);
        // The last argument is false here; the colour-frame test passes true with an @color file
        // name.
        holder.setFrameInfo(new FrameInformation("default01.ja", "default01_ja_1.png", null, "ja", false));
    }

    private static Bitmap moved(PreviewActivity preview, int seekBarId, int progress) {
        SeekBar bar = preview.findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress does not call the stop-tracking callback, and the test relies on that
        // callback to refilter, so it is called directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The copy keeps later filtering from changing the bitmap being compared.
        return ImageDataHolder.getInstance().getProcessedImage().copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void previewFiltersThePhotoWithTheFrameAndTheSlidersChangeIt() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        Bitmap first = ImageDataHolder.getInstance().getProcessedImage().copy(Bitmap.Config.ARGB_8888, false);
        // The output takes the frame's 480 size, not the photo's 300. (5, 5) lies in the red
        // border and (240, 240) in the photo area.
        assertEquals(480, first.getWidth());
        assertEquals(Color.RED, first.getPixel(5, 5));
        assertFalse(Color.RED == first.getPixel(240, 240));

        Bitmap edges = moved(preview, R.id.edgeSeekBar, 0);
        assertFalse(first.sameAs(edges));
        // Each slider move must change the image compared with the one before it.
        assertFalse(edges.sameAs(moved(preview, R.id.baseToneSeekBar, 0)));
    }

    @Test
    public void aColourFramePreviewKeepsThePhotoForItsRecreation() {
        ImageDataHolder.getInstance().setFrameInfo(new FrameInformation("default01.ja", "default01@color_ja_3.png", null, "ja", true));
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class).setup();
        // recreate destroys and rebuilds the activity. The cropped photo must survive unrecycled,
        // and the result must be produced again at 480.
        preview.recreate();

        assertFalse(ImageDataHolder.getInstance().getCroppedImage().isRecycled());
        assertEquals(480, ImageDataHolder.getInstance().getProcessedImage().getWidth());
    }

    @Test
    public void aLightGreyJustAboveTheLightestToneTurnsWhite() {
        // The photo is uniform, so the centre pixel at (240, 240) shows only how this grey maps.
        Bitmap grey = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // the darkest grey above the default tone levels (30, 50, 70, 90)
        grey.eraseColor(Color.rgb(91, 91, 91));
        ImageDataHolder.getInstance().setCroppedImage(grey);
        Robolectric.buildActivity(PreviewActivity.class).setup();

        assertEquals(Color.WHITE, ImageDataHolder.getInstance().getProcessedImage().getPixel(240, 240));
    }

    /** Taps the photo and picks an item of the share dialog. */
    static void share(PreviewActivity preview, String item) {
        preview.findViewById(R.id.previewImageView).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Items are picked by label, so their order in the dialog does not matter; idle then runs
        // the work the choice posted.
        dialog.clickOnItem(indexOf(dialog, item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the dialog on top, after pressing its OK. */
    static String titleAfterOk(PreviewActivity preview) {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        String title = shadowOf(shown).getTitle().toString();
        // Pressing OK may open a further dialog, which the caller reads afterwards.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }

    @Test
    public void saveWritesAJpegToThePicturesFolderAndEveryThirdSuccessAsksForARating() throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // Of three saves, only the third leaves the rating prompt on top after OK.
        for (int i = 1; i <= 3; i++) {
            share(preview, "Save");
            assertEquals(preview.getString(R.string.alert_title_saved), titleAfterOk(preview));
            boolean rating = preview.getString(R.string.dialog_title_rating).equals(
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertEquals(i == 3, rating);
        }

        // The saved file sits in Pictures/OtakuCamera. A decoded width of 480 shows that the
        // processed image was written, not the 300-pixel crop.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "OtakuCamera");
        File[] saved = dir.listFiles();
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        assertEquals(480, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void aSaveThatCannotWriteSaysTheSaveFailed() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file named OtakuCamera occupies the folder's path, so the save cannot write
        // there.
        assertTrue(new File(pictures, "OtakuCamera").createNewFile());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        share(preview, "Save");

        assertEquals(preview.getString(R.string.alert_title_save_image_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void othersSavesThePhotoThenOffersItToOtherApps() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        share(preview, "Others");

        Intent send = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared stream is a MediaStore content Uri, which shows that the photo was saved
        // before it was offered.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
    }

    static int indexOf(ShadowAlertDialog dialog, String item) {
        CharSequence[] items = dialog.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                return i;
            }
        }
        // A missing label fails the test with that label in the message.
        throw new AssertionError(item + " is not offered");
    }
}
