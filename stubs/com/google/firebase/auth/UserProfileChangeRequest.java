// Stand-in for com.google.firebase.auth.UserProfileChangeRequest (firebase-auth) and its Builder.
package com.google.firebase.auth;

public class UserProfileChangeRequest {
    final String displayName;

    UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public static class Builder {
        private String displayName;

        /**
         * Here a null name keeps the old name, while Firebase clears it.
         */
        public Builder setDisplayName(String name) {
            displayName = name;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
