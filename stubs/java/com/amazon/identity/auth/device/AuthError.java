/* Stand-in for Login with Amazon's AuthError (not the real library). */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
