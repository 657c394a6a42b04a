/*
 * Runs DefaultPackageInstaller against fresh package and frame databases. The first test seeds an
 * expired "kyary" package with one frame file and installs. It checks that both default packages
 * are downloaded, purchased and selectable with their frame files on disk, and that kyary's row,
 * frames and file are all gone. The second test reports a full data partition through
 * ShadowStatFs, so the first install leaves default01.ja not downloaded. It then restores space
 * and checks that a second install completes the package.
 */
package com.cyvitix.otakucamera.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.cyvitix.otakucamera.CameraTestSupport;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FrameInformation;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.utils.TimestampHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DefaultPackageInstallerTest {
    private Context context;
    private FramePackageInfoDAO packages;
    private FrameInfoDAO frames;

    @Before
    public void setUp() {
        // Clears what earlier tests left before the DAOs are created, so each test starts with no
        // packages or frames.
        CameraTestSupport.freshStart();
        context = RuntimeEnvironment.getApplication();
        TimestampHelper.initialize(context);
        packages = FramePackageInfoDAO.createDAOInstance(context);
        frames = FrameInfoDAO.createDAOInstance(context);
    }

    @Test
    public void installsTheDefaultsAndPurgesTheExpiredKyaryPackage() throws Exception {
        // kyary as an install of 2013 left it
        FramePackageInformation kyary = new FramePackageInformation();
        kyary.setPackageId("kyary");
        kyary.setPackageName("Kyary");
        kyary.setPassword("");
        // An expire time in seconds that is long past, which the installer must treat as expired.
        kyary.setExpireDate(1393599600);
        kyary.setDownloaded(true);
        packages.insertPackageInfo(kyary);
        // One byte of content is enough: the test checks only that the file is removed.
        frames.insertFrame("kyary", "kyary_ja_1.png", "ja", false, new ByteArrayInputStream(new byte[] { 1 }));
        // The path is read now because after the install the frame row is gone and only the file
        // can be checked.
        File kyaryFile = new File(frames.findFrame("kyary", 0).getPath());

        new DefaultPackageInstaller(context).install();

        for (String id : new String[] { "default01.ja", "default02.ja" }) {
            FramePackageInformation info = packages.findPackageInfo(id);
            assertTrue(info.isDownloaded() && info.isPurchased() && info.isSelectable());
        }
        List<FrameInformation> installed = frames.findFrameList("default01.ja");
        assertEquals(3, installed.size());
        for (FrameInformation frame : installed) {
            assertTrue(new File(frame.getPath()).isFile());
            // A frame whose name contains "@" must be marked as color, and one without it must
            // not.
            assertEquals(frame.getFrameName().contains("@"), frame.isColor());
        }
        assertEquals(2, frames.findFrameList("default02.ja").size());
        assertNull(packages.findPackageInfo("kyary"));
        assertTrue(frames.findFrameList("kyary").isEmpty());
        assertFalse(kyaryFile.exists());
    }

    @Test
    public void aPackageThatFailedToExtractIsInstalledAtTheNextStart() throws Exception {
        // 100 blocks with none free or available, so the package extraction finds no room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);

        new DefaultPackageInstaller(context).install();
        // The row exists after the failed extraction but is marked not downloaded, which lets the
        // next install retry it.
        assertFalse(packages.findPackageInfo("default01.ja").isDownloaded());

        // Plenty of free blocks now; a new installer instance plays the next start of the app.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        new DefaultPackageInstaller(context).install();
        assertTrue(packages.findPackageInfo("default01.ja").isDownloaded());
        assertEquals(3, frames.findFrameList("default01.ja").size());
    }
}
