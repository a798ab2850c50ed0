// Stand-in for com.google.android.play.core.install.InstallState (Play in-app update, not served here).
// a(), c() and e() are the names the app's shrunk build calls (see MISSING.md §7).
package com.google.android.play.core.install;

/** The progress of an update download. */
public final class InstallState {

    private final int installStatus;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    public InstallState(int installStatus, long bytesDownloaded, long totalBytesToDownload) {
        this.installStatus = installStatus;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    /** bytesDownloaded() */
    public long a() {
        return bytesDownloaded;
    }

    /** installStatus(): 2 is DOWNLOADING */
    public int c() {
        return installStatus;
    }

    /** totalBytesToDownload() */
    public long e() {
        return totalBytesToDownload;
    }
}
