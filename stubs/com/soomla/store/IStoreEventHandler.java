// Stand-in for the SOOMLA store library (not served by Maven Central): a listener of store events.
package com.soomla.store;

import com.soomla.store.domain.data.GoogleMarketItem;

public interface IStoreEventHandler {
	void onMarketPurchase(GoogleMarketItem googleMarketItem);
}
