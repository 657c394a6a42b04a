/*
 * Installs a fixed set of bundled frame packages from raw zip resources. install() handles three
 * packages in order through installPackage. A package whose expiry has passed has its records
 * removed. One whose stored record is already marked downloaded is skipped. Any other is copied
 * from its zip into the cache directory, given a new package record and then extracted. Both data
 * sources are obtained once in the constructor and shared by all calls.
 */
package com.cyvitix.otakucamera.installer;

import android.content.Context;

import com.cyvitix.otakucamera.R;
import com.cyvitix.otakucamera.api.PackageExtracter;
import com.cyvitix.otakucamera.database.FrameInfoDAO;
import com.cyvitix.otakucamera.database.FramePackageInfoDAO;
import com.cyvitix.otakucamera.model.FramePackageInformation;
import com.cyvitix.otakucamera.utils.Logger;
import com.cyvitix.otakucamera.utils.TimestampHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultPackageInstaller {

    private final Context mContext;
    private final FramePackageInfoDAO mFramePackageInfoDataSource;
    private final FrameInfoDAO mFrameInfoDataSource;

    public DefaultPackageInstaller(final Context context) {
        this.mContext = context;
        this.mFramePackageInfoDataSource = FramePackageInfoDAO.getDataSource();
        this.mFrameInfoDataSource = FrameInfoDAO.getDataSource();
    }

    private String copyZipFile(final int zipResId) throws IOException {
        // Every call writes to the same cache path, so each package's zip replaces the one copied
        // before it.
        final String absFilepath = mContext.getCacheDir().getAbsolutePath() + "/tmp.zip";
        final InputStream is = mContext.getResources().openRawResource(zipResId);
        final File file = new File(absFilepath);
        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
        } catch (final FileNotFoundException ex) {
            Logger.err(ex);
            // When the output file cannot be opened, the caller receives null instead of a path.
            return null;
        }
        final BufferedInputStream bufin = new BufferedInputStream(is, 4096);
        final BufferedOutputStream bufout = new BufferedOutputStream(outputStream, 4096);
        try {
            // write default zip file to temporary location
            final byte[] buf = new byte[4096];
            while (true) {
                final int size = bufin.read(buf);
                if (size == -1) {
                    break;
                }
                // Only the count returned by read is written. For a 10000-byte resource, reads of,
                // say, 4096, 4096 and 1808 bytes copy exactly 10000 bytes with no stale buffer
                // contents.
                bufout.write(buf, 0, size);
            }
            bufout.flush();
            bufout.close();
            bufin.close();
            return absFilepath;
        } catch (final IOException ex) {
            Logger.err(ex);
            // The exception is logged and then rethrown, so install() stops at this package.
            throw ex;
        } finally {
            // just to be sure, close streams
            if (null != bufout) {
                bufout.close();
            }
            if (null != bufin) {
                bufin.close();
            }
        }
    }

    public void install() {
        // One try block covers all three calls, so an IOException from one package skips every
        // package after it.
        try {
            installPackage("default01.ja", "Japanese Frame 1", 2000000, Long.MAX_VALUE, R.raw.defaultja01, true);
            installPackage("default02.ja", "Japanese Frame 2", 2000000, Long.MAX_VALUE, R.raw.defaultja02, true);
            installPackage("kyary", "Kyary", 5242880, 1393599600, R.raw.kyary, false);
        } catch (final IOException e) {
            Logger.error("Failed to install default packages", e);
        }
    }

    private void installPackage(final String packageId, final String packageName, final long filesize,
            final long expireAt, final int zipResId, final boolean selectable) throws IOException {
        Logger.debug("Package " + packageId);
        // expireAt is compared with now() divided by 1000. Passing Long.MAX_VALUE, as the first
        // two packages do, means this branch can never remove them.
        final long currentTimeSec = TimestampHelper.getInstance().now() / 1000;
        if (expireAt < currentTimeSec) {
            Logger.debug(packageId + " is expired, removing");
            try {
                // Frames are deleted before the package record. Any failure here is only logged,
                // and the method then returns without installing.
                this.mFrameInfoDataSource.removeFramesByPackageName(packageId);
                this.mFramePackageInfoDataSource.removePackageInfo(packageId);
                Logger.debug(packageId + " is removed successfully");
            } catch (final Exception e) {
                Logger.error(e.getMessage(), e);
            }

            return;
        }
        final FramePackageInformation info = this.mFramePackageInfoDataSource.findPackageInfo(packageId);
        // A record that exists but is not marked downloaded is installed again.
        if ((info != null) && info.isDownloaded()) {
            Logger.debug(packageId + " is already installed");
            return;
        }

        final String zipPath = copyZipFile(zipResId);
        final FramePackageInformation newInfo = new FramePackageInformation();
        newInfo.setPackageId(packageId);
        newInfo.setPackageName(packageName);
        newInfo.setPassword("");
        newInfo.setFree(true);
        newInfo.setBirthDate(0);
        newInfo.setExpireDate(expireAt);
        newInfo.setFilesize(filesize);
        newInfo.setPurchased(true);
        newInfo.setSelectable(selectable);
        // The record is inserted before extraction, and any extraction failure is only logged, so
        // the record remains either way.
        this.mFramePackageInfoDataSource.insertPackageInfo(newInfo);
        final PackageExtracter extracter = new PackageExtracter();
        try {
            extracter.extractDefaultFramePackage(newInfo.getPackageId(), zipPath);
        } catch (final Throwable ex) {
            Logger.err(ex);
        }
        return;
    }
}
