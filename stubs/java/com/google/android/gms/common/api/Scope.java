/* Stand-in for Google Play services' Scope (not the real library). */
package com.google.android.gms.common.api;

public final class Scope {
}
