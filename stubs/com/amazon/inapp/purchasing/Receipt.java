// Stand-in for the Amazon Appstore's in-app purchasing SDK (v1; the Appstore is not here): the
// receipt of a purchase.
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String mSku;

	public Receipt(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
