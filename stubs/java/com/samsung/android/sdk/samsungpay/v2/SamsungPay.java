// Stand-in for the Samsung Pay SDK's SamsungPay: no Samsung Pay here, so the status is "not supported" (0), never "ready" (2), unless a test sets it.
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

public final class SamsungPay {

    private static int status = 0;

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
    }

    /**
     * Test hook: the status every later getSamsungPayStatus reports (2 is "ready").
     */
    public static void setTestStatus(int testStatus) {
        status = testStatus;
    }

    public void getSamsungPayStatus(StatusListener listener) {
        listener.onSuccess(status, new Bundle());
    }
}
