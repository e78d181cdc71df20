/*
 * Holds one process-wide Callback in a static field, initially null.
 */
package com.calbeza.android.simple.callback;

public class CallbackHolder {
    public static Callback listener = null;
}
