/*
 * Starts the game's in-app purchasing: onCreate gives the catalogue to StoreInfo, opens a
 * HanaGoogleStore and registers an Amazon observer holding this activity, whose
 * onAmazonItemPurchased passes each Amazon sku to googleStore.provideProduct2User. Purchase screen
 * results go to googleStore before the base class, and onDestroy closes the store.
 */
package com.cyrevik.naughtygoblin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.facebook.AppEventsLogger;
import com.soomla.store.data.StoreInfo;

public class SlotsAndroid extends Activity {

	/**
	 * Set on each onCreate and never cleared, so it holds the latest created instance.
	 */
	public static SlotsAndroid activityInst;

	public String amazonIAPUserId;
	public AppEventsLogger fbLogger;

	HanaGoogleStore googleStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInst = this;
		fbLogger = AppEventsLogger.newLogger(this);

		StoreInfo.getInstance().setStoreAssets(new HanaGameAssets());
		googleStore = new HanaGoogleStore(this, HanaGameAssets.publicKey);
		googleStore.openStore();

		PurchasingManager.registerObserver(new HanaAmazonIAPObserver(this));
	}

	public void onAmazonItemPurchased(String sku) {
		googleStore.provideProduct2User(sku);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!googleStore.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		googleStore.closeStore();
		super.onDestroy();
	}
}
