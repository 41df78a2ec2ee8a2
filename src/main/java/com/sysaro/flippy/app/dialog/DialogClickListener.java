/*
 * BuyInitDialog passes the chosen number, quantity, network, voucher code and delivery flag
 * through onMobileClick.
 */
package com.sysaro.flippy.app.dialog;

public interface DialogClickListener {
    void onMobileClick(String number, int quantity, String network, String code, boolean isDelivery);
    void onOtherNumber();
}
