// Stand-in for com.google.android.play.core.install.InstallState (Play in-app update, not served here).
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

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    /** 2 is DOWNLOADING */
    public int installStatus() {
        return installStatus;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}
