/*
 * Runs off the caller's thread to raise the SLM_MA run count in ReportManager and then send its
 * setup-count and service-count messages, in that order.
 */
package com.belnelor.seculog;

import android.content.Context;

import com.belnelor.ixSmart.nsrs.ReportManager;

final class ReportSenderTask implements Runnable {

    private IxLogMessage message;
    private Context context;

    ReportSenderTask(IxLogMessage message, Context context) {
        this.message = message;
        this.context = context;
    }

    @Override
    public final void run() {
        ReportManager repMng = ReportManager.getInstance(context);
        repMng.increaseRunCount(ReportManager.SERVICE_TYPE.SLM_MA);
        repMng.send(ReportManager.SERVICE_TYPE.SLM_MA, ReportManager.MESSAGE_TYPE.SETUP_CNT_MSG);
        repMng.send(ReportManager.SERVICE_TYPE.SLM_MA, ReportManager.MESSAGE_TYPE.SERVICE_CNT_MSG);
    }

}
