// Stand-in for com.google.android.play.core.appupdate.AppUpdateManager under the name the app's
// shrunk build uses (Play in-app update, not served here).
package d5;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/** The installed build is the newest: no update is ever available, so no update flow starts. */
public final class b_2 {

    /** UpdateAvailability.UPDATE_NOT_AVAILABLE */
    private static final int UPDATE_NOT_AVAILABLE = 1;

    private final List<g5.b_2> listeners = new ArrayList<>();

    b_2() {
    }

    /** getAppUpdateInfo() */
    public Task<a_2> b() {
        return Tasks.forResult(new a_2(UPDATE_NOT_AVAILABLE));
    }

    /** registerListener(InstallStateUpdatedListener) */
    public void c(g5.b_2 listener) {
        listeners.add(listener);
    }

    /** startUpdateFlowForResult(AppUpdateInfo, updateType, Activity, requestCode): false, nothing to update. */
    public boolean a(a_2 info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }
}
