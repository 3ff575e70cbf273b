package com.bun.miitmdid.utils;

/**
 * Listener handed to a supplier; only native code uses its members.
 */
public interface SupplierListener {
}
