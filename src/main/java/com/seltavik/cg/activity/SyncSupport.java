package com.seltavik.cg.activity;

import app.data.AppUtils;

/**
 * Parameters for the sync services started from the screens.
 */
class SyncSupport {

    /**
     * The user whose reviews are synced: the signed-in user's id, or null when signed out.
     */
    static String getSyncParameter() {
        return AppUtils.getUserId();
    }
}
