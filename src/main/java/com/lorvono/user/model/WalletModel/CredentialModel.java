/*
 * Describes the payee that a recharge pays to: vpa and merchant_name as text, and a type that goes
 * back with the payment.
 */
package com.lorvono.user.model.WalletModel;

/**
 * The payee of a recharge; type is sent back with the payment.
 */
public class CredentialModel {

    private String vpa;
    private String merchant_name;
    private String type;

    public String getVpa() {
        return vpa;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getType() {
        return type;
    }
}
