// Stand-in for the Samsung Pay SDK's PartnerInfo: the partner's service id and data, which no one reads here.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public final class PartnerInfo {

    public PartnerInfo(String serviceId, Bundle data) {
    }
}
