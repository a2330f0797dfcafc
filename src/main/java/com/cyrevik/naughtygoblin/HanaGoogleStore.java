/*
 * Wraps the Google Play billing helper for consumable purchases. openStore must run first: it
 * creates the helper, and once setup finishes it queries inventory so that owned, unconsumed
 * purchases carrying the expected payload are credited and consumed. A purchase goes from
 * buyConsumableItem to the purchase listener, which verifies the payload, credits the item and
 * shows a dialog, and it starts consumption when the user taps OK; the consume callback then tries
 * to credit again. Because several of these paths can see the same order, each order id is
 * recorded in the activity's private preferences so that it is credited once, and closeStore
 * disposes the helper.
 */
package com.cyrevik.naughtygoblin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.soomla.store.StoreEventHandlers;
import com.soomla.store.data.StoreInfo;
import com.soomla.store.domain.data.GoogleMarketItem;
import com.soomla.store.domain.data.VirtualCurrencyPack;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

public class HanaGoogleStore {

	// Debug tag, for logging
	static final String TAG = "HanaGoogleStore";

	/*
	 * Base64-encoded public key used to verify purchase signatures.
	 */
	private String mBase64PublicKey;

	/**
	 * Assigned in openStore and set to null in closeStore; every other method dereferences it
	 * without a check, so it must be called only between those two.
	 */
	private IabHelper mHelper;
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 12388;
	
	private Activity mainActivity;
	private Context mContext;
	
	/**
	 * The single shared wait dialog; it is null whenever no wait screen is showing.
	 */
	private ProgressDialog iapProgressDialog = null;
	
	public HanaGoogleStore (Activity activity, String publicKey) {
		mainActivity = activity;
		// The application context serves the helper and the toast, while the activity itself is
		// kept for dialogs, preferences and the UI thread.
		mContext = activity.getApplicationContext();
		mBase64PublicKey = publicKey;
	}
	
	
	public void openStore() {
		
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(mContext, mBase64PublicKey);
		
		// debug logging stays off
		mHelper.enableDebugLogging(false);
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				
				// On failure no inventory query is made, so pending purchases are not recovered
				// until openStore is called again.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				// IAB is fully set up. Now, let's get an inventory of stuff we own
				Log.d(TAG, "Setup successful. Querying inventory.");
				// Exceptions from the query are only logged, and the helper stays set up.
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch(IllegalStateException re) {
					re.printStackTrace();
					Log.w(TAG, "Hana Google Store onIabSetupFinished queryInventoryAsync warning: "+ re.toString());
				}  catch (Exception e) {
					e.printStackTrace();
					Log.w(TAG, "Hana Google Store onIabSetupFinished queryInventoryAsync warning: "+ e.toString());
				}
			}
		});
		
	}
	
	
	public void buyConsumableItem(String productId) {
		Log.d(TAG, "Launching purchase flow for consumable item " + productId);
		
		// It must equal mPayload, or verifyDeveloperPayload rejects the purchase when it comes
		// back.
		String payload = "iwantbillions888";
		
		mHelper.launchPurchaseFlow( mainActivity, productId, RC_REQUEST, 
				mConsumablePurchaseFinishedListener, payload);
	}
	
	/**
	 * Returns whether the helper consumed this result; onActivityResult has to forward here or the
	 * purchase listener never fires.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Other callback for consumable purchase completion
	 */
	IabHelper.OnIabPurchaseFinishedListener mConsumablePurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				
				// An earlier purchase of this SKU was never consumed; re-querying inventory lets
				// the inventory listener credit it if needed and consume it, so the user can buy
				// again.
				if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					Log.d(TAG, "Query inventory to get and consume already owned item. Then user can purchase again...");
					mainActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// This wait screen is closed either by the inventory listener (on
							// failure or with nothing to consume) or by the consume callback.
							setIAPWaitScreen(true, "Please wait", "Processing previous uncompleted order.");
							mHelper.queryInventoryAsync(mGotInventoryListener);							
						}
					});
				}
				
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}
			
			Log.d(TAG, "Purchase successful. Providing to user. Start consuming.");
			// The item is credited before consumption, so a failed consume loses nothing; the
			// stored order id stops a second credit when the consume callback or a later inventory
			// query sees the same purchase.
			provideProduct2UserNoDuplicate(purchase.getSku(), purchase.getOrderId());
		
			final List<Purchase> purchases = new ArrayList<Purchase>();
			purchases.add(purchase);
			
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
					builder.setTitle("Purchase succeeded");
					builder.setMessage("Thank you!");
					builder.setCancelable(false);
					// The dialog cannot be cancelled, so consumption starts only after OK is
					// tapped; until then the purchase stays owned and the next inventory query
					// would find it.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();							
							
							Log.d(TAG, "Start consuming.");
							setIAPWaitScreen(true, "Processing order", "Please wait...");
							
							try {
								mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
							} catch (IllegalStateException re) {
								re.printStackTrace();
								Log.w(TAG, "Hana Google Store consume after purchase warning: "+re.toString());
							} catch (Exception e) {
								e.printStackTrace();
								Log.w(TAG, "Hana Google Store consume after purchase warning: "+e.toString());
							}
						}
					});
					builder.create().show();
				}
			});
		}
	};
	
	/**
	 * A null payload is rejected, and compareTo returning 0 means exact string equality.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		
		return (payload != null && payload.compareTo(mPayload) == 0);		
		
	}
	
	static final String mPayload = "iwantbillions888";
	
	/**
	 * Check inventory of unconsumed IAP. If this is a returning user, reconsume or provide & consume his purchases
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			
			if (result.isFailure()) {
				setIAPWaitScreen(false, null, null);
				complain("Failed to query inventory: " + result);
				return;
			}
			
			Log.d(TAG, "Query inventory was successful.");
			
			/*
			 * Provide the user of his previous uncomplete purchase then consume it
			 */
			final List<Purchase> purchases = new ArrayList<Purchase>();
			
			boolean requestedAlert = false;
			for (String ownedSku : inventory.getAllOwnedSkus()) {
				Log.d(TAG, ownedSku + " is owned, will reward user if it hasn't been rewarded, then consume it");
				
				Purchase ownedPurchase = inventory.getPurchase(ownedSku);				
				
				// A purchase that fails this check is neither credited nor consumed, so it remains
				// owned.
				if (ownedPurchase != null && verifyDeveloperPayload(ownedPurchase)) {										
					purchases.add(ownedPurchase);
					boolean provided = provideProduct2UserNoDuplicate(ownedPurchase.getSku(), ownedPurchase.getOrderId());
					
					// Once requestedAlert is true it stays true, so it ends true exactly when at
					// least one purchase was newly credited; for example, provided results false,
					// true, false leave it true.
					if (requestedAlert == false && provided == false) {
						continue;
					}
					
					requestedAlert = true;
				} else {
					Log.d(TAG, ownedSku + " is owned, but failed to get purchase details or verify developer load");					
				}
			}
			
			/*
			 * Show the alert only if something was newly provided
			 */
			if (requestedAlert) {
				showAlertDialog("Purchase succeeded", "Thank you!");
			}
			
			// consume purchases
			if (purchases.size() > 0) {				
				mainActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
						
					}
					
				});
			} else {
				//end queryInventoryAsync
				setIAPWaitScreen(false, null, null);
			}
			
			
		}
	};
	
	/**
	 * uuid is the order id and serves as the preference key: the first call for an order saves
	 * true, credits the item and returns true, and every later call returns false.
	 */
	public boolean provideProduct2UserNoDuplicate(String productId, String uuid) {
		/*
		 * Provide the product only once per order id
		 */
		if (GetBoolPreferences(uuid) == false) {
			// The flag is committed before crediting, so a repeat call for this order returns
			// false whatever provideProduct2User does.
			SavePreferences(uuid, true);
			
			provideProduct2User(productId);
			
			Log.d(TAG, productId+" orderid: "+uuid+" is just provided");
						
			return true;
		} else {
			Log.d(TAG, productId+" orderid: "+uuid+" has been provided before. Skipped");
			return false;
		}
	}
	
	public void provideProduct2User(String productId) {
		
		try {
			// Crediting is delegated to the store event handlers' onMarketPurchase, given an item
			// built from the SKU alone.
			GoogleMarketItem purItem = new GoogleMarketItem(productId, null);
			
			//wrapped event trigger
			StoreEventHandlers.getInstance().onMarketPurchase(purItem);
			
			productId = purItem.getProductId();
			// 1.0 is logged when no pack matches the SKU or when the lookup throws.
			double price = 1.0;
			try {
				VirtualCurrencyPack vcp = StoreInfo.getInstance().getPackByGoogleProductId(productId);
				
				if (vcp != null)
					price = vcp.getPrice();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
    		// The price is always logged in USD through the static activity instance, and any
    		// exception here is caught by the outer catch.
    		SlotsAndroid.activityInst.fbLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance("USD"));
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		   
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			setIAPWaitScreen(false, null, null);
			
			// requestAlert records that any consumption succeeded; requestedAlert records that any
			// purchase in this batch was newly credited.
			boolean requestAlert = false;
			boolean requestedAlert = false;
			
			// Results are read at the same index as their purchases.
			for (int i = 0; i < purchases.size(); i++) {
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				Log.d(TAG, "Consumption callback. Purchase: " + purchase + ", result: " + result);
				
				if (result.isSuccess()) {
					/*
					 * Consumption succeed. Provide/Or Try to provide an additional time
					 */
					requestAlert = true;
					
					Log.d(TAG, "Consumption successful. Try provisioning again in case we failed before");
					boolean provided = provideProduct2UserNoDuplicate(purchase.getSku(), purchase.getOrderId());
					
					if (requestedAlert == false && provided == false) {
						continue;
					}
					
					requestedAlert = true;
				} else {
					complain("Error while consuming: " + result);
				}				
			}			
							
			// If any purchase was newly credited a dialog appears; if consumption succeeded but
			// every order was already credited a toast appears; if every consume failed there are
			// only logs.
			if (requestAlert) {
				if (requestedAlert) {
					showAlertDialog("Purchase succeeded", "Thank you!");
				} else {
					Toast toast = Toast.makeText(mContext, "Order processed.", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	};
	
	/**
	 * Destroys the helper.
	 */
	public void closeStore() {
		// very importantly destroy the helper
		Log.d(TAG, "Destroying helper.");
		// The null check lets closeStore run before openStore, or twice.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
	
	/**
	 * It only logs, and the user sees nothing.
	 */
	void complain(String message) {
		Log.e(TAG, "**** HanaGoogleStore Error: " + message);		
	}
	
	
	/**
	 * The dialog is posted to the UI thread so that billing callbacks can call this directly.
	 */
	public void showAlertDialog(final String title, final String text){
		mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
				builder.setTitle(title);
				builder.setMessage(text);
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();			
			}
		});
	}
	
	
	public void setIAPWaitScreen(boolean show, String title, String message) {
		if (show == true) {			
			// A dialog that is already showing is reused with its old title and message, and the
			// new text is ignored.
			if (iapProgressDialog == null) {
				iapProgressDialog = new ProgressDialog(mainActivity);
				iapProgressDialog.setTitle(title);
				iapProgressDialog.setMessage(message);
				iapProgressDialog.setCancelable(false);
				iapProgressDialog.setIndeterminate(true);
			}
			iapProgressDialog.show();
		} else {
			if (iapProgressDialog != null) {
				iapProgressDialog.dismiss();			
				// Cleared so that the next show builds a new dialog with the text passed to it.
				iapProgressDialog = null;
			}
		}
	}
	
	public void SavePreferences(String key, boolean isDone){
	  SharedPreferences sharedPreferences = mainActivity.getPreferences(Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = sharedPreferences.edit();
	  editor.putBoolean(key, isDone);
	  // commit writes synchronously, so the flag is stored before the credit happens.
	  editor.commit();
	}
	
	public boolean GetBoolPreferences(String key){
	  SharedPreferences sharedPreferences = mainActivity.getPreferences(Context.MODE_PRIVATE);
	  
	  // The default of false means an order id never seen before counts as not yet provided.
	  return sharedPreferences.getBoolean(key, false);
	}

}
