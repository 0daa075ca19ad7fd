/*
 * Stand-in for the old VK SDK's VKRequest (not the real library): users.get answers, on the main
 * thread, with the first and last name a test gave VKSdk.signIn for the current token's user,
 * and any other request with an error.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers without any network call. Only users.get succeeds, and only when VKSdk's current token
 * belongs to the user signed in there; the response is built from the names stored in VKSdk.
 * Registered requests are kept in a static map under increasing ids.
 */
public class VKRequest {

    public enum VKProgressType {
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }

    private static final Map<Long, VKRequest> registered = new HashMap<Long, VKRequest>();
    private static long nextId = 1;

    public boolean secure = true;
    public boolean useSystemLanguage = true;
    private final String method;
    private long id;

    public VKRequest(String method) {
        this.method = method;
    }

    public long registerObject() {
        id = nextId++;
        registered.put(id, this);
        return id;
    }

    public void unregisterObject() {
        registered.remove(id);
    }

    public static VKRequest getRegisteredRequest(long requestId) {
        return registered.get(requestId);
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!"users.get".equals(method) || VKSdk.getAccessToken() == null || VKSdk.user == null
                        || !VKSdk.user.userId.equals(VKSdk.getAccessToken().userId)) {
                    listener.onError(new VKError("request refused"));
                    return;
                }
                try {
                    VKResponse response = new VKResponse();
                    response.json = new JSONObject().put("response", new JSONArray().put(new JSONObject()
                            .put("id", VKSdk.user.userId)
                            .put("first_name", VKSdk.firstName)
                            .put("last_name", VKSdk.lastName)));
                    listener.onComplete(response);
                } catch (Exception e) {
                    listener.onError(new VKError(e.toString()));
                }
            }
        });
    }
}
