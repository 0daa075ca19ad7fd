/* Stand-in for the old VK SDK's VKResponse (not the real library). */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public JSONObject json;
}
