/*
 * Reports whether the device has an active network that is currently connected. It logs the
 * network type name when connected and an offline message when there is no active network at all.
 */
package asia.abeja.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetUtil {
    private static final String TAG = "Utils";

    public static boolean isConnected(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if(nInfo == null) {
            Log.e(TAG, "Network is offline.");
        } else {
            if(nInfo.isConnected()) {
                Log.i(TAG, nInfo.getTypeName());
                result = true;
            }
        }
        return result;
    }

}
