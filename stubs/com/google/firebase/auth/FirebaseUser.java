// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth): a user of the in-process
// FirebaseAuth stand-in. Obfuscated names the code calls: A0() = getUid(), C0() = isAnonymous(),
// H0(g_2) = linkWithCredential, L0(x0_2) = updateProfile.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser extends z_2 {
    final String uid;
    volatile String email;
    volatile String displayName;
    volatile boolean anonymous;

    FirebaseUser(String uid, String email, boolean anonymous) {
        this.uid = uid;
        this.email = email;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String A0() {
        return getUid();
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public boolean C0() {
        return isAnonymous();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    /** No photo: neither anonymous nor email accounts carry one. */
    @Override
    public Uri getPhotoUrl() {
        return null;
    }

    /** No phone: sign-in is anonymous or by email only. */
    public String getPhoneNumber() {
        return null;
    }

    public Task<Void> delete() {
        return FirebaseAuth.getInstance().delete(this);
    }

    /** = linkWithCredential(credential) */
    public Task<AuthResult> H0(g_2 credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    /** = updateProfile(request) */
    public Task<Void> L0(x0_2 request) {
        if (request.displayName != null) {
            displayName = request.displayName;
        }
        return Tasks.forResult(null);
    }
}
