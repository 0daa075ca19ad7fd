/* Stand-in for the Facebook SDK's GraphResponse (not the real library). */
package com.facebook;

public class GraphResponse {
}
