/*
 * Background loop that animates the ticker. Each pass, after at least 5 s since lastSwitchTime, it
 * shows either the oldest queued line or, once the queue is empty, the other quote row. It then
 * moves scrollY up 2 px every 50 ms with a repaint at each step, and blocks until wakeUp, which
 * AutoAdvanceTask calls on each tick.
 */
package com.calbeza.android.simple.ui;

public class RefreshThread extends Thread {
    boolean running;
    final LiveReportView owner;

    public RefreshThread(LiveReportView report) {
        super();
        running = true;
        owner = report;
    }

    public synchronized void wakeUp() {
        notify();
    }

    public synchronized void awaitWake() {
        try {
            wait();
        } catch (Exception exception) {
        }
    }

    @Override
    public void run() {
        while (running) {
            owner.currentTime = System.currentTimeMillis();
            if ((!owner.pendingLines.isEmpty() || owner.rows != null && owner.rows.length > 0) && owner.currentTime - owner.lastSwitchTime >= 5000L) {
                owner.queueEmpty = owner.pendingLines.isEmpty();
                if (!owner.queueEmpty) {
                    String s = (String) owner.pendingLines.elementAt(0);
                    owner.pendingLines.removeElementAt(0);
                    owner.currentMessage = s;
                } else {
                    owner.currentMessage = "";
                    owner.pageIndex = (owner.pageIndex + 1) % 2;
                }
            }
            // Start below the view and scroll the line up in 2px steps
            owner.scrollY = owner.getContentHeight() + (owner.getContentHeight() - owner.appState.getLineHeight()) / 2;
            // With contentHeight 30 and lineHeight 20, scrollY starts at 35, and 15 steps over
            // about 750 ms bring it to 5.
            int i = owner.getContentHeight();
            while (i > 0) {
                try {
                    Thread.sleep(50L);
                } catch (Exception exception) {
                }
                owner.refreshView();
                i -= 2;
                owner.scrollY -= 2.0F;
            }
            awaitWake();
        }
    }
}
