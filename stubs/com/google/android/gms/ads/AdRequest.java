// Stand-in for com.google.android.gms.ads.AdRequest (AdMob SDK, not served here).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder() {
        }

        /** Extras for one mediation adapter, e.g. AdMobAdapter with "npa" = "1". */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            // Nothing reads the copied extras back. The real AdRequest returns them through
            // getNetworkExtrasBundle.
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
