// Stand-in for the Samsung Pay SDK's CardInfo: a card's brand.
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

public class CardInfo {

    private SpaySdk.Brand brand;

    public SpaySdk.Brand getBrand() {
        // brand is never set, so this always gives null; the SDK reports the card's brand.
        return brand;
    }
}
