/* Stand-in for the maker's ixSmart util library. */
package com.belnelor.ixSmart.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class SystemUtil {

    private SystemUtil() {
    }

    /** True when the active network is connected. */
    public static boolean checkNetWorkEnable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
