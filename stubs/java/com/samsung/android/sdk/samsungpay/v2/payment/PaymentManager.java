// Stand-in for the Samsung Pay SDK's PaymentManager: with no Samsung Pay here every in-app payment fails, unless a test sets a credential.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;

import java.util.List;

public final class PaymentManager {

    /**
     * The error reported when no payment can be made.
     */
    private static final int ERROR_NOT_SUPPORTED = -1;

    private static String credential;

    private PaymentInfo paymentInfo;

    public PaymentManager(Context context, PartnerInfo partnerInfo) {
    }

    /**
     * Test hook: with a credential set, later payments succeed and hand it over; null undoes it.
     */
    public static void setTestCredential(String paymentCredential) {
        credential = paymentCredential;
    }

    public void startInAppPay(PaymentInfo info, TransactionInfoListener listener) {
        paymentInfo = info;
        // The listener is called before startInAppPay returns; the SDK answers only after its
        // payment sheet closes.
        if (credential == null) {
            listener.onFailure(ERROR_NOT_SUPPORTED, new Bundle());
        } else {
            listener.onSuccess(info, credential, null);
        }
    }

    public void updateAmount(PaymentInfo.Amount amount) {
        if (paymentInfo != null) {
            paymentInfo.amount = amount;
        }
    }

    public interface CardInfoListener {

        void onResult(List<CardInfo> cards);

        void onFailure(int errorCode, Bundle errorData);
    }

    public interface TransactionInfoListener {

        void onAddressUpdated(PaymentInfo paymentInfo);

        void onCardInfoUpdated(CardInfo selectedCardInfo);

        void onSuccess(PaymentInfo response, String paymentCredential, Bundle extraPaymentData);

        void onFailure(int errorCode, Bundle errorData);
    }
}
