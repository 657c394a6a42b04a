package com.cyvitix.otakucamera.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cyvitix.otakucamera.CameraTestSupport;
import com.cyvitix.otakucamera.api.APIUtil;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.model.FramePackages;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncGetFramePackagesLoaderTest {

    @Test
    public void returnsTheServersPackagesWithThumbnailUrls() throws Exception {
        StandInServer.start();
        CameraTestSupport.freshStart();
        Context context = RuntimeEnvironment.getApplication();
        FramePackageInfoDAO.createDAOInstance(context);
        FramePackages.createInstance();

        List<FramePackageInformation> list = new AsyncGetFramePackagesLoader(context, null).loadInBackground();

        assertEquals(3, list.size());
        for (FramePackageInformation p : list) {
            assertEquals(APIUtil.getThumbUrl(p.getPackageId()), p.getThumbPath());
            assertTrue(p.getFilesize() > 0);
        }
        FramePackageInformation paid = FramePackages.getInstance().findFramePackageInfo("store02.ja");
        assertSame(list.get(1), paid);
        assertFalse(paid.isFree());
        assertNotNull(paid.getPrice());
    }
}
