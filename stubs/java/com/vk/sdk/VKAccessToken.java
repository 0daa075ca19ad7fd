/* Stand-in for the old VK SDK's VKAccessToken (not the real library). */
package com.vk.sdk;

public class VKAccessToken {
    public String accessToken;
    public String userId;
    public String secret;

    @Override
    public String toString() {
        return "VKAccessToken{userId=" + userId + "}";
    }
}
