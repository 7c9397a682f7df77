/*
 * Receives a payment's outcome: success, or failure with a code.
 */
package com.cysano.alipaycommon.base;

public interface PayCallBack {
    void paySuccess();

    void payFailure(String code);
}
