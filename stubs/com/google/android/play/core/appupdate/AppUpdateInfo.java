// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play in-app
// update, not served here).
package com.google.android.play.core.appupdate;

public final class AppUpdateInfo {

    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    /** 1 UPDATE_NOT_AVAILABLE, 2 UPDATE_AVAILABLE */
    public int updateAvailability() {
        return updateAvailability;
    }
}
