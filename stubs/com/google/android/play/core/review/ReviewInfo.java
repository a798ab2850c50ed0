// Stand-in for Play in-app review's ReviewInfo (com.google.android.play.core.review, not served here).
package com.google.android.play.core.review;

/** The ticket for one review flow. */
public final class ReviewInfo {

    ReviewInfo() {
    }
}
