/* Stand-in for Google Play services' Api token (not the real library). */
package com.google.android.gms.common.api;

public final class Api {
}
