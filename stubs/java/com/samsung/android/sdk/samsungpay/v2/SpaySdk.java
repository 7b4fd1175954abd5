// Stand-in for the Samsung Pay SDK's SpaySdk: the constants and enums the app names.
package com.samsung.android.sdk.samsungpay.v2;

public abstract class SpaySdk {

    public static final String PARTNER_SERVICE_TYPE = "PARTNER_SERVICE_TYPE";

    public enum ServiceType { INAPP_PAYMENT }

    public enum Brand { AMERICANEXPRESS, MASTERCARD, VISA, DISCOVER }
}
