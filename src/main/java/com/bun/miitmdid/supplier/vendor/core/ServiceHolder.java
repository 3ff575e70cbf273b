package com.bun.miitmdid.supplier.vendor.core;

/**
 * Field type of IdSupplierBridge; only native code uses it.
 */
public class ServiceHolder {
}
