// Stand-in for the obfuscated com.google.firebase.auth.x0_2, read as UserProfileChangeRequest, and its
// nested a_2 = UserProfileChangeRequest.Builder: b(String) = setDisplayName, a() = build().
package com.google.firebase.auth;

public class x0_2 {
    final String displayName;

    x0_2(String displayName) {
        this.displayName = displayName;
    }

    public static class a_2 {
        private String displayName;

        /** = setDisplayName(name) */
        public a_2 b(String name) {
            displayName = name;
            return this;
        }

        /** = build() */
        public x0_2 a() {
            return new x0_2(displayName);
        }
    }
}
