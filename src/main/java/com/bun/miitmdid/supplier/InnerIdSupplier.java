package com.bun.miitmdid.supplier;

import com.bun.miitmdid.utils.SupplierListener;

/**
 * A device-id supplier; IdSupplierImpl's native code does the work.
 */
public interface InnerIdSupplier {

    boolean isSupported();

    boolean b();

    /**
     * The listener goes straight to native code, because SupplierListener declares no Java
     * members.
     */
    void a(SupplierListener listener);

    void shutDown();

    String getOAID();

    String getAAID();

    String getVAID();

    String getUDID();
}
