// Stand-in for the obfuscated com.google.firebase.auth.z_2, read as FirebaseUser (what FirebaseAuth.h()
// hands back): A0() = getUid(), C0() = isAnonymous(). The stand-in FirebaseUser extends it.
package com.google.firebase.auth;

import android.net.Uri;

public abstract class z_2 {
    /** = getUid() */
    public abstract String A0();

    /** = isAnonymous() */
    public abstract boolean C0();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract Uri getPhotoUrl();
}
