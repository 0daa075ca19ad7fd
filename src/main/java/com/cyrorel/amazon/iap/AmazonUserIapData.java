/*
 * Holds one Amazon user id, fixed at construction, with two mutable counters of remaining and
 * consumed oranges that start at 0 until set.
 */
package com.cyrorel.amazon.iap;

/**
 * The current Amazon user and the counters kept for that user.
 */
public class AmazonUserIapData {
	private final String amazonUserId;
	/**
	 * Plain int counters with no bounds checks, so callers decide what values make sense.
	 */
	private int remainingOranges;
	private int consumedOranges;

	public AmazonUserIapData(String amazonUserId, String amazonMarketplace) {
		this.amazonUserId = amazonUserId;
	}

	public String getAmazonUserId() {
		return amazonUserId;
	}

	public int getRemainingOranges() {
		return remainingOranges;
	}

	public void setRemainingOranges(int remainingOranges) {
		this.remainingOranges = remainingOranges;
	}

	public int getConsumedOranges() {
		return consumedOranges;
	}

	public void setConsumedOranges(int consumedOranges) {
		this.consumedOranges = consumedOranges;
	}
}
