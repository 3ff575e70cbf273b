/*
 * Implements InnerIdSupplier by keeping a Context, an initialization flag and four identifier
 * strings, while every behavior method and several static helpers that take an instance are
 * native, so Java only stores the context.
 */
package com.bun.miitmdid.supplier.b;

import android.content.Context;

import com.bun.miitmdid.supplier.InnerIdSupplier;
import com.bun.miitmdid.utils.SupplierListener;

public class IdSupplierImpl implements InnerIdSupplier{
    private Context context;

    /**
     * Starts false, and no Java code here changes it.
     */
    private boolean initialized=false;

    /**
     * The four identifiers start as empty strings, not null, and no Java code here assigns them
     * later.
     */
    private String aaid="";
    private String oaid="";
    private String udid="";
    private String vaid="";


    /**
     * Stores the context as given, without a null check.
     */
    public IdSupplierImpl(Context context) {
        this.context = context;
    }

    // Field accessors implemented natively
    static native Context access$12600(IdSupplierImpl supplier);

    static native String access$12700(IdSupplierImpl supplier, String value);

    static native boolean access$12800(IdSupplierImpl supplier, boolean value);

    static native String access$12900(IdSupplierImpl supplier);

    static native boolean access$13000(IdSupplierImpl supplier);

    @Override
    public native boolean isSupported();

    @Override
    public native boolean b();

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native void shutDown();

    @Override
    public native String getOAID();

    @Override
    public native String getAAID();

    @Override
    public native String getVAID();

    @Override
    public native String getUDID();
}
