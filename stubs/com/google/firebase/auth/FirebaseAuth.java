// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth). An in-process sign-in state: the
// current user, anonymous sign-in with a generated uid, accounts by email (with a password once one is
// linked), sign-out. Every call answers through a real Task, whose listeners run on the main looper.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Accounts that have an email, by email. */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    /** Password of each account that has one, by email. */
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Keeps a signed-in anonymous user; otherwise a new anonymous user replaces the current one. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser(newUid(), null, true);
        }
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** "password" for an account with a password, "emailLink" for one without. */
    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        List<String> methods = new ArrayList<>();
        if (accounts.containsKey(email)) {
            methods.add(passwords.containsKey(email) ? "password" : "emailLink");
        }
        return Tasks.forResult(new SignInMethodQueryResult(methods));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser account = accounts.get(email);
        if (account == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND: There is no user record corresponding to this identifier."));
        }
        if (password == null || !password.equals(passwords.get(email))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD: The password is invalid or the user does not have a password."));
        }
        currentUser = account;
        return Tasks.forResult(new AuthResult(account));
    }

    /**
     * Email sign-in as the FirebaseUI stand-in screen (auth.AuthStandInActivity) does it: signs in the
     * account of this email, creating it (without a password) when there is none.
     */
    public synchronized Task<AuthResult> signInWithEmail(String email) {
        FirebaseUser account = accounts.get(email);
        if (account == null) {
            account = new FirebaseUser(newUid(), email, false);
            accounts.put(email, account);
        }
        currentUser = account;
        return Tasks.forResult(new AuthResult(account));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** FirebaseUser.linkWithCredential: the user keeps its uid and gets the email and password. */
    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        FirebaseUser other = accounts.get(credential.email);
        if (other != null && other != user) {
            return Tasks.forException(new Exception("ERROR_EMAIL_ALREADY_IN_USE: "
                    + "The email address is already in use by another account."));
        }
        if (user.email != null && !user.email.equals(credential.email)) {
            accounts.remove(user.email);
            passwords.remove(user.email);
        }
        user.email = credential.email;
        user.anonymous = false;
        accounts.put(credential.email, user);
        passwords.put(credential.email, credential.password);
        return Tasks.forResult(new AuthResult(user));
    }

    /** FirebaseUser.delete(): the account goes, and so does the sign-in if it was the current user. */
    synchronized Task<Void> delete(FirebaseUser user) {
        if (user.email != null && accounts.get(user.email) == user) {
            accounts.remove(user.email);
            passwords.remove(user.email);
        }
        if (currentUser == user) {
            currentUser = null;
        }
        return Tasks.forResult(null);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
