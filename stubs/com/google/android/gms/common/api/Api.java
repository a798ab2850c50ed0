// Stand-in for com.google.android.gms.common.api.Api (play-services-base, not served here;
// play-services-basement on the class path does not hold it).
package com.google.android.gms.common.api;

/** Names an API a GoogleApiClient is built with. */
public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
