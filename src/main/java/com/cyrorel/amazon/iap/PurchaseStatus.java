package com.cyrorel.amazon.iap;

/**
 * State of a receipt in the local store: PAID when Amazon reported it, FULFILLED once granted.
 */
public enum PurchaseStatus {
	PAID, FULFILLED
}
