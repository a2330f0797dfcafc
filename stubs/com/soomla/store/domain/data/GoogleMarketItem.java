// Stand-in for the SOOMLA store library (not served by Maven Central): an item sold on Google Play.
package com.soomla.store.domain.data;

public class GoogleMarketItem {
	private final String mProductId;
	private final Boolean mManaged;

	public GoogleMarketItem(String productId, Boolean managed) {
		mProductId = productId;
		mManaged = managed;
	}

	public String getProductId() {
		return mProductId;
	}
}
