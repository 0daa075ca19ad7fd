/* Stand-in for the old VK SDK's VKApi (not the real library). */
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;

public final class VKApi {
    public static VKApiUsers users() {
        return new VKApiUsers();
    }
}
