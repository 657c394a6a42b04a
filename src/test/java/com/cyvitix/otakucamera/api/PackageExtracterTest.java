/*
 * Robolectric tests of PackageExtracter, which unpacks a frame package zip into the frame
 * databases. Each test clears the camera data, makes the two DAOs, and writes a package row as the
 * store does before a download. It copies a shipped package.zip into the cache directory and runs
 * extraction. extractAsync turns the callback into a boolean by waiting for it. The tests check
 * that a failed meta lookup ends in onFailue with no frames and no downloaded flag, and that a
 * package not marked purchased throws before any frame is stored.
 */
package com.cyvitix.otakucamera.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cyvitix.otakucamera.CameraTestSupport;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FramePackageInformation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PackageExtracterTest {
    private Context context;
    private FramePackageInfoDAO packages;
    private FrameInfoDAO frames;

    @Before
    public void setUp() {
        // freshStart runs before the DAOs are made, so they open the cleared databases.
        CameraTestSupport.freshStart();
        context = RuntimeEnvironment.getApplication();
        packages = FramePackageInfoDAO.createDAOInstance(context);
        frames = FrameInfoDAO.createDAOInstance(context);
    }

    /** The row the store writes before a download (purchased: what getFreePackage sets for free ones). */
    private void storeRow(String id, boolean purchased) {
        FramePackageInformation info = new FramePackageInformation();
        info.setPackageId(id);
        info.setPackageName(id);
        // Both the password and the name are set for the row, with the package id reused as the
        // name.
        info.setPassword("");
        info.setFree(true);
        info.setSelectable(true);
        info.setPurchased(purchased);
        packages.insertPackageInfo(info);
    }

    /** Runs extractAsync and tells whether it ended in onSuccess. */
    private boolean extractAsync(String id, String zip) throws Exception {
        // A null value means no callback yet. Each callback sets true or false exactly once.
        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        new PackageExtracter().extractAsync(id, zip, new PackageExtracter.PackageExtractCallback() {
            public void onSuccess() { result.set(true); }
            // onFailue is the name the callback interface declares.
            public void onFailue() { result.set(false); }
        });
        // The wait ends once either callback has run. Unboxing then gives the result.
        CameraTestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    private String shippedZip(String id) throws Exception {
        // Every call uses the same file name. Files.copy with no options throws if package.zip
        // already exists, so each test calls this only once.
        File zip = new File(context.getCacheDir(), "package.zip");
        // The zip comes from the server's data directory, from the package folder named by id.
        Files.copy(Paths.get(standin.PackageService.DATA_DIR, id, "package.zip"), zip.toPath());
        return zip.getPath();
    }

    @Test
    public void failedMetaInfoEndsInTheExtractionErrorPath() throws Exception {
        StandInServer.start();
        // a package the server no longer has: its meta.json answers 404
        storeRow("retired.ja", true);

        // A valid zip from store01.ja is extracted under the id retired.ja. This way only the meta
        // lookup can make it fail.
        assertFalse(extractAsync("retired.ja", shippedZip("store01.ja")));

        // The failure path must leave no frames and keep the row's downloaded flag false.
        assertTrue(frames.findFrameList("retired.ja").isEmpty());
        assertFalse(packages.findPackageInfo("retired.ja").isDownloaded());
    }

    @Test
    public void packageNotMarkedPurchasedIsRefused() throws Throwable {
        StandInServer.start();
        // The row is written with purchased false, which extract has to refuse.
        storeRow("store02.ja", false);
        try {
            // extract is the synchronous call. It should throw PackageIsNotPurchasedException, and
            // fail() catches the case where it returns.
            new PackageExtracter().extract("store02.ja", shippedZip("store02.ja"));
            fail();
        } catch (PackageExtracter.PackageIsNotPurchasedException expected) {
        }
        // The refusal happens before any frame rows are written.
        assertTrue(frames.findFrameList("store02.ja").isEmpty());
    }
}
