/*
 * Plain stand-in for the maker's nsrs usage-report service: it keeps a run count a service and
 * logs each report to android.util.Log. Nothing leaves the device.
 */
package com.belnelor.ixSmart.nsrs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class ReportManager {

    public enum SERVICE_TYPE { SLM_MA }

    public enum MESSAGE_TYPE { SETUP_CNT_MSG, SERVICE_CNT_MSG }

    private final SharedPreferences counts;

    private ReportManager(Context context) {
        counts = context.getSharedPreferences("nsrs_report", Context.MODE_PRIVATE);
    }

    public static ReportManager getInstance(Context context) {
        return new ReportManager(context);
    }

    public void increaseRunCount(SERVICE_TYPE service) {
        counts.edit().putInt(service.name(), counts.getInt(service.name(), 0) + 1).apply();
    }

    public void send(SERVICE_TYPE service, MESSAGE_TYPE message) {
        Log.i("ReportManager", service + " " + message + " " + counts.getInt(service.name(), 0));
    }
}
