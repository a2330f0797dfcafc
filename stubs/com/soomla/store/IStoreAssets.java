// Stand-in for the SOOMLA store library (not served by Maven Central): the game's store catalogue.
package com.soomla.store;

import com.soomla.store.domain.data.GoogleMarketItem;
import com.soomla.store.domain.data.VirtualCategory;
import com.soomla.store.domain.data.VirtualCurrency;
import com.soomla.store.domain.data.VirtualCurrencyPack;
import com.soomla.store.domain.data.VirtualGood;

public interface IStoreAssets {
	VirtualCurrency[] getVirtualCurrencies();

	VirtualCurrencyPack[] getVirtualCurrencyPacks();

	VirtualCategory[] getVirtualCategories();

	GoogleMarketItem[] getGoogleManagedItems();

	VirtualGood[] getVirtualGoods();
}
