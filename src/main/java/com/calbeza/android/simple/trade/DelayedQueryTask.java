/*
 * Runnable that setCode posts with a delay: it sends the owner's query through onVisible(true),
 * then removes itself from the owner's handler.
 */
package com.calbeza.android.simple.trade;

class DelayedQueryTask implements Runnable {
    final StockQueryForm owner;

    DelayedQueryTask(StockQueryForm form) {
        owner = form;
    }

    @Override
    public void run() {
    	owner.onVisible(true);
    	owner.handler.removeCallbacks(this);
    }
}
