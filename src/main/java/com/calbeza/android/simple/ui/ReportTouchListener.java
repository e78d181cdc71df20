package com.calbeza.android.simple.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes every touch on the view to handleTouch and returns false, so the event is not marked as
 * consumed.
 */
class ReportTouchListener implements android.view.View.OnTouchListener {
    final LiveReportView owner;

    ReportTouchListener(LiveReportView report) {
        owner = report;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        owner.handleTouch(motionevent);
        return false;
    }
}
