// Stand-in for Google Play in-app billing (the Play billing service is not here). It answers
// unpaid: the account owns nothing until a purchase screen's result, which only a test returns,
// brings one. Owned, unconsumed purchases are kept in SharedPreferences, as the Play account keeps
// them. No signatures are checked. Listeners are called on the main thread.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	static final String TAG = "IabHelper";

	// Play billing response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	// the stand-in's record of the account's owned purchases: sku -> purchase data JSON
	public static final String OWNED_PURCHASES = "iab_owned_purchases";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final SharedPreferences mOwned;
	private boolean mDisposed = false;

	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mOwned = ctx.getSharedPreferences(OWNED_PURCHASES, Context.MODE_PRIVATE);
	}

	public void enableDebugLogging(boolean enable) {
		// the stand-in has no debug log
	}

	/**
	 * Always succeeds here; the real helper binds to the Play billing service and reports failure
	 * when it is unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		for (Object json : mOwned.getAll().values()) {
			try {
				Purchase p = new Purchase((String) json);
				inv.mPurchaseMap.put(p.getSku(), p);
			} catch (JSONException e) {
				Log.w(TAG, "Bad purchase data: " + json);
			}
		}
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		if (mOwned.contains(sku)) {
			post(new Runnable() {
				public void run() {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
				}
			});
			return;
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		// the Play purchase screen; its result comes back through the activity's onActivityResult
		act.startActivityForResult(new Intent(ACTION_PURCHASE)
				.putExtra("sku", sku).putExtra("developerPayload", extraData), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		final OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// A null data intent gives code 6 here; the real helper reports its own bad-response error
		// instead.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User cancelled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			try {
				purchase = new Purchase(data.getStringExtra(INAPP_PURCHASE_DATA));
				mOwned.edit().putString(purchase.getSku(), purchase.mOriginalJson).commit();
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
			} catch (JSONException | NullPointerException e) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data.");
			}
		}
		final IabResult finalResult = result;
		final Purchase finalPurchase = purchase;
		post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(finalResult, finalPurchase);
			}
		});
		return true;
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase p : purchases) {
			if (p.mOriginalJson.equals(mOwned.getString(p.getSku(), null))) {
				mOwned.edit().remove(p.getSku()).commit();
				results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + p.getSku()));
			} else {
				results.add(new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + p.getSku()));
			}
		}
		post(new Runnable() {
			public void run() {
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	/**
	 * Only stops posted callbacks here; the real helper also unbinds from the billing service.
	 */
	public void dispose() {
		Log.d(TAG, "Disposing.");
		mDisposed = true;
		mPurchaseListener = null;
	}

	private void post(final Runnable callback) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) callback.run();
			}
		});
	}
}
