package com.cyvitix.otakucamera.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultPackageInstallerTest {

    @Test
    public void installsTheDefaultsAndPurgesTheExpiredKyaryPackage() throws Exception {
        CameraTestSupport.freshStart();
        Context context = RuntimeEnvironment.getApplication();
        TimestampHelper.initialize(context);
        FramePackageInfoDAO packages = FramePackageInfoDAO.createDAOInstance(context);
        FrameInfoDAO frames = FrameInfoDAO.createDAOInstance(context);
        // kyary as an install of 2013 left it
        FramePackageInformation kyary = new FramePackageInformation();
        kyary.setPackageId("kyary");
        kyary.setPackageName("Kyary");
        kyary.setPassword("");
        kyary.setExpireDate(1393599600);
        kyary.setDownloaded(true);
        packages.insertPackageInfo(kyary);
        frames.insertFrame("kyary", "kyary_ja_1.png", "ja", false, new ByteArrayInputStream(new byte[] { 1 }));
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
            assertEquals(frame.getFrameName().contains("@"), frame.isColor());
        }
        assertEquals(2, frames.findFrameList("default02.ja").size());
        assertNull(packages.findPackageInfo("kyary"));
        assertTrue(frames.findFrameList("kyary").isEmpty());
        assertFalse(kyaryFile.exists());
    }
}
