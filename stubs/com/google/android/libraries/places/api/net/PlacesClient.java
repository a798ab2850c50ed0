// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Places SDK, not served here).
package com.google.android.libraries.places.api.net;

/** The app only holds a client; it sends no request through it. */
public interface PlacesClient {
}
