/*
 * Timer tick that reloads data through onVisible(true) once more than hqRefreshTime seconds have
 * passed, and always starts another scroll pass.
 */
package com.calbeza.android.simple.ui;

import java.util.TimerTask;

class AutoAdvanceTask extends TimerTask {
    final LiveReportView owner;

    AutoAdvanceTask(LiveReportView report) {
        super();
        owner = report;
    }

    @Override
    public void run() {
        if (System.currentTimeMillis() - owner.lastAutoTime > (long) (owner.appState.hqRefreshTime * 1000)) {
            owner.lastAutoTime = System.currentTimeMillis();
            owner.onVisible(true);
        }
        owner.refreshThread.wakeUp();
    }
}
