// Stand-in for com.google.android.play.core.install.InstallStateUpdatedListener under the name the
// app's shrunk build uses (Play in-app update, not served here).
package g5;

import com.google.android.play.core.install.InstallState;

public interface b_2 {
    /** onStateUpdate(InstallState) */
    void a(InstallState state);
}
