// Stand-in for Play in-app review's ReviewInfo (com.google.android.play.core.review look-alike, not served here).
package app.review;

/** The ticket for one review flow. */
public final class ReviewInfo {

    ReviewInfo() {
    }
}
