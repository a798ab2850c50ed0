// Stand-in for com.google.android.play.core.install.InstallStateUpdatedListener (Play
// in-app update, not served here).
package com.google.android.play.core.install;

import com.google.android.play.core.install.InstallState;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
