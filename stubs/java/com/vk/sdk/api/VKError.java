/* Stand-in for the old VK SDK's VKError (not the real library). */
package com.vk.sdk.api;

public class VKError {
    final String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError{" + errorMessage + "}";
    }
}
