/*
 * Reports total and free byte counts for the external storage and data directories by reading
 * filesystem block statistics through StatFs. The four fixed-location methods delegate to the two
 * File-based ones, which return 0 when StatFs rejects the path.
 */
package asia.abeja.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class DiskUtil {
    private static final String TAG = DiskUtil.class.getSimpleName();

    public static long getExternalTotalMem() {
        return getTotalMem(Environment.getExternalStorageDirectory());
    }

    public static long getExternalUseableMem() {
        return getUsableMem(Environment.getExternalStorageDirectory());
    }

    public static long getInternalTotalMem() {
        return getTotalMem(Environment.getDataDirectory());
    }

    public static long getInternalUseableMem() {
        return getUsableMem(Environment.getDataDirectory());
    }

    /**
     * 容量取得
     */
    public static long getTotalMem(File item) {
        long size = 0;
        try {
            StatFs stat = new StatFs(item.getAbsolutePath());
            // Casting the count to long makes the whole multiplication 64-bit. For example,
            // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 instead of overflowing
            // int.
            size = stat.getBlockSize() * (long)stat.getBlockCount();
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, "can't get size. " + e);
        }
        return size;
    }

    /**
     * 空き容量取得
     */
    public static long getUsableMem(File item) {
        long size = 0;
        try {
            StatFs stat = new StatFs(item.getAbsolutePath());
            // Counts only the blocks available to the app, unlike the total count used in
            // getTotalMem.
            size = stat.getBlockSize() * (long)stat.getAvailableBlocks();
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, "can't get size. " + e);
        }
        return size;
    }

}
