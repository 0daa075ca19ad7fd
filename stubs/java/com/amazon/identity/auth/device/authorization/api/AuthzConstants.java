/* Stand-in for Login with Amazon's AuthzConstants (not the real library): the keys the SDK reads. */
package com.amazon.identity.auth.device.authorization.api;

public final class AuthzConstants {
    public enum BUNDLE_KEY {
        PROFILE("com.amazon.identity.auth.device.authorization.profile"),
        TOKEN("com.amazon.identity.auth.device.authorization.token");

        public final String val;

        BUNDLE_KEY(String val) {
            this.val = val;
        }
    }

    public enum PROFILE_KEY {
        EMAIL("email"),
        USER_ID("user_id");

        public final String val;

        PROFILE_KEY(String val) {
            this.val = val;
        }
    }
}
