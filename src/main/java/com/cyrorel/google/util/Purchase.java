/*
 * Parses one Google Play purchase from its JSON text, keeping the fields the billing code uses
 * along with the raw JSON and its signature.
 */
package com.cyrorel.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Google Play reports it: the signed purchase JSON and its signature.
 */
public class Purchase {
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final long purchaseTime;
	private final String developerPayload;
	private final String token;
	private final String originalJson;
	private final String signature;

	/**
	 * Throws JSONException only when the text is not a JSON object; missing fields become empty
	 * strings or 0.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.orderId = json.optString("orderId");
		this.packageName = json.optString("packageName");
		// The SKU is read from the "productId" key.
		this.sku = json.optString("productId");
		// 0 when purchaseTime is absent.
		this.purchaseTime = json.optLong("purchaseTime");
		this.developerPayload = json.optString("developerPayload");
		// Takes "token" when present, otherwise "purchaseToken"; consumption uses this value, so
		// an empty one cannot be consumed.
		this.token = json.optString("token", json.optString("purchaseToken"));
		// Kept unchanged because it is the exact text the signature was computed over.
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + originalJson;
	}
}
