/*
 * Keeps process-wide static state for a bridge whose methods are all native: a context, four
 * cached strings, a callback holder, three service holders, a lock object, one instance, and a
 * handler thread with its handler. The Java side has no logic of its own, so the native
 * implementations read and write these fields.
 */
package com.bun.miitmdid.supplier.vendor.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class IdSupplierBridge {
    private static Context appContext = null;
    private static String cachedIdA = null;
    private static String cachedIdB = null;
    private static String cachedIdC = null;
    private static String cachedIdD = null;
    private static CallbackHolder callbackHolder = null;
    private static ServiceHolder serviceHolderE = null;
    private static ServiceHolder serviceHolderF = null;
    private static ServiceHolder serviceHolderG = null;
    /**
     * Assigned when the class loads, unlike the other reference fields, which start null.
     */
    private static Object lock = new Object();
    private static IdSupplierBridge instance = null;
    private static HandlerThread handlerThread = null;
    private static Handler handler = null;
    /**
     * Starts false, and no Java code in this class sets it.
     */
    private static boolean initialized = false;

    // All behaviour lives in native code, which binds these methods by name.
    public native boolean a();

    public static native void c();

    private static native void f();

    private static native void a(Context context, int code, String message);

    // Returns the shared instance for the given context.
    public static native IdSupplierBridge a(Context context);

    public static native String a(String key, String fallback);

    static native String access$12600(String value);

    static native CallbackHolder access$12700();

    static native Object access$12800();

    /**
     * Private with an empty body, so no Java code outside this class can construct an instance.
     */
    private IdSupplierBridge() {
    }

    public native String b();

    public native String a(String key);

    public native String b(String key);

    public native void a(int code, String message);

    private native void b(int code, String message);
}
