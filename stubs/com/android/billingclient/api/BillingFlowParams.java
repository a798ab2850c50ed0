// Stand-in for com.android.billingclient.api.BillingFlowParams (Play Billing library, not served here).
package com.android.billingclient.api;

public final class BillingFlowParams {

    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Builds even when no SkuDetails was set, leaving it null; the Play Billing library's
         * builder throws instead.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
