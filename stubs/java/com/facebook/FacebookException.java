/* Stand-in for the Facebook SDK's FacebookException (not the real library). */
package com.facebook;

public class FacebookException extends RuntimeException {
}
