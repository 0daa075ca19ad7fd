/* Stand-in for the old VK SDK's VKCaptchaDialog (not the real library): the stand-in never asks for a captcha. */
package com.vk.sdk.dialogs;

import android.app.Activity;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    public VKCaptchaDialog(VKError captchaError) {
    }

    public void show(Activity activity) {
    }
}
