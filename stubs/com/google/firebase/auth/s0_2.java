// Stand-in for the obfuscated com.google.firebase.auth.s0_2, read as SignInMethodQueryResult (result of
// FirebaseAuth.f(email) = fetchSignInMethodsForEmail): a() = getSignInMethods().
package com.google.firebase.auth;

import java.util.List;

public class s0_2 {
    private final List<String> methods;

    s0_2(List<String> methods) {
        this.methods = methods;
    }

    /** = getSignInMethods() */
    public List<String> a() {
        return methods;
    }
}
