// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo under the name the app's
// shrunk build uses (Play in-app update, not served here).
package d5;

public final class a_2 {

    private final int updateAvailability;

    a_2(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    /** updateAvailability(): 1 UPDATE_NOT_AVAILABLE, 2 UPDATE_AVAILABLE */
    public int c() {
        return updateAvailability;
    }
}
