package app.data;

import app.callbacks.ReviewSyncCallback;

/**
 * Posted to the main thread once the stale local reviews are removed; it ends the review sync.
 */
class ReviewSyncFinishedTask implements Runnable {

    private final ReviewSyncCallback callback;

    ReviewSyncFinishedTask(ReviewSyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        System.out.println("Rev Check : syncCurrentUserReviewsWithFirestore : finished");
        if (callback != null) {
            callback.onDone();
        }
    }
}
