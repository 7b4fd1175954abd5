// Stand-in for the Samsung Pay SDK's PaymentInfo: the order details of an in-app payment.
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

import java.util.List;

public class PaymentInfo {

    String merchantId;
    String merchantName;
    String orderNumber;
    PaymentProtocol paymentProtocol;
    List<SpaySdk.Brand> allowedCardBrands;
    boolean cardHolderNameEnabled;
    boolean recurringEnabled;
    Amount amount;

    public enum PaymentProtocol { PROTOCOL_3DS }

    public static class Amount {

        String currencyCode;
        String itemTotalPrice;
        String shippingPrice;
        String tax;
        String totalPrice;

        public static class Builder {

            private final Amount amount = new Amount();

            public Builder setCurrencyCode(String currencyCode) {
                amount.currencyCode = currencyCode;
                return this;
            }

            public Builder setItemTotalPrice(String itemTotalPrice) {
                amount.itemTotalPrice = itemTotalPrice;
                return this;
            }

            public Builder setShippingPrice(String shippingPrice) {
                amount.shippingPrice = shippingPrice;
                return this;
            }

            public Builder setTax(String tax) {
                amount.tax = tax;
                return this;
            }

            public Builder setTotalPrice(String totalPrice) {
                amount.totalPrice = totalPrice;
                return this;
            }

            public Amount build() {
                return amount;
            }
        }
    }

    public static class Builder {

        private final PaymentInfo info = new PaymentInfo();

        public Builder setMerchantId(String merchantId) {
            info.merchantId = merchantId;
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            info.merchantName = merchantName;
            return this;
        }

        public Builder setOrderNumber(String orderNumber) {
            info.orderNumber = orderNumber;
            return this;
        }

        public Builder setPaymentProtocol(PaymentProtocol paymentProtocol) {
            info.paymentProtocol = paymentProtocol;
            return this;
        }

        public Builder setAllowedCardBrands(List<SpaySdk.Brand> allowedCardBrands) {
            info.allowedCardBrands = allowedCardBrands;
            return this;
        }

        public Builder setCardHolderNameEnabled(boolean cardHolderNameEnabled) {
            info.cardHolderNameEnabled = cardHolderNameEnabled;
            return this;
        }

        public Builder setRecurringEnabled(boolean recurringEnabled) {
            info.recurringEnabled = recurringEnabled;
            return this;
        }

        public Builder setAmount(Amount amount) {
            info.amount = amount;
            return this;
        }

        public PaymentInfo build() {
            return info;
        }
    }
}
