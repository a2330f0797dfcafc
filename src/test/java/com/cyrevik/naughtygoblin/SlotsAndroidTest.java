package com.cyrevik.naughtygoblin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.android.vending.billing.util.IabHelper;
import com.soomla.store.IStoreEventHandler;
import com.soomla.store.StoreEventHandlers;
import com.soomla.store.domain.data.GoogleMarketItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlotsAndroidTest {

	static final String COINS = HanaGameAssets.COINS_PACK_1_PRODUCT_ID;
	static final String GEMS = HanaGameAssets.GEMS_PACK_1_PRODUCT_ID;

	/**
	 * Belongs to this test instance, so only the handler added for this test fills it.
	 */
	final List<String> provided = new ArrayList<String>();

	@Before
	public void addHandler() {
		StoreEventHandlers.getInstance().addEventHandler(new IStoreEventHandler() {
			public void onMarketPurchase(GoogleMarketItem item) {
				provided.add(item.getProductId());
			}
		});
	}

	static SlotsAndroid launch() {
		// setup takes the activity through create, start and resume, and the tests expect the
		// store's posted setup and inventory callbacks to have run once it returns.
		return Robolectric.buildActivity(SlotsAndroid.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String purchaseData(String sku, String orderId, String payload) throws Exception {
		return new JSONObject().put("orderId", orderId).put("productId", sku)
				.put("developerPayload", payload).toString();
	}

	// the Play account owns this purchase, as if left from before
	static void owned(String sku, String orderId, String payload) throws Exception {
		// Writes the record that IabHelper reads in queryInventoryAsync and checks in
		// launchPurchaseFlow; commit makes it visible before the next launch.
		RuntimeEnvironment.getApplication().getSharedPreferences(IabHelper.OWNED_PURCHASES, Context.MODE_PRIVATE)
				.edit().putString(sku, purchaseData(sku, orderId, payload)).commit();
	}

	boolean owns(String sku) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(IabHelper.OWNED_PURCHASES, Context.MODE_PRIVATE)
				.contains(sku);
	}

	// buys sku on the Play store, which answers the purchase screen with resultCode and data
	static void buy(SlotsAndroid activity, String sku, int resultCode, Intent data) {
		activity.googleStore.buyConsumableItem(sku);
		ShadowActivity shadow = shadowOf(activity);
		// Taking the next started-for-result intent also removes it, and the assert checks that
		// the Play screen was opened for this sku.
		Intent screen = shadow.getNextStartedActivityForResult().intent;
		assertEquals(sku, screen.getStringExtra("sku"));
		// receiveResult calls the activity's onActivityResult with the request code the screen was
		// started under, which SlotsAndroid hands to googleStore.
		shadow.receiveResult(screen, resultCode, data);
		idle();
	}

	/**
	 * Response code 0 together with RESULT_OK takes IabHelper.handleActivityResult into its
	 * success branch, which records the purchase as owned.
	 */
	static Intent paid(String sku, String orderId, String payload) throws Exception {
		return new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
				.putExtra(IabHelper.INAPP_PURCHASE_DATA, purchaseData(sku, orderId, payload));
	}

	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) return true;
		}
		return false;
	}

	static AlertDialog alert(String title) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void startOpensStoreAndDestroyClosesIt() {
		ActivityController<SlotsAndroid> controller = Robolectric.buildActivity(SlotsAndroid.class).setup();
		SlotsAndroid activity = controller.get();

		assertSame(activity, SlotsAndroid.activityInst);
		assertEquals(34, activity.getApplicationInfo().targetSdkVersion);
		assertTrue(logged(HanaGoogleStore.TAG, "Setup successful. Querying inventory."));
		assertTrue(logged(HanaGoogleStore.TAG, "Query inventory was successful."));

		controller.destroy();
		assertTrue(logged(HanaGoogleStore.TAG, "Destroying helper."));
		assertTrue(logged("IabHelper", "Disposing."));
	}

	@Test
	public void provideFiresPurchaseEventAndLogsCataloguePrice() {
		SlotsAndroid activity = launch();

		activity.googleStore.provideProduct2User(GEMS);
		assertEquals(List.of(GEMS), provided);
		assertTrue(logged("AppEventsLogger", "purchase 0.99 USD"));

		// An id with no catalogue pack is still reported to handlers, and the test expects 1.0 to
		// be logged as its price.
		activity.googleStore.provideProduct2User("not.in.catalogue");
		assertEquals(List.of(GEMS, "not.in.catalogue"), provided);
		assertTrue(logged("AppEventsLogger", "purchase 1.0 USD"));
	}

	@Test
	public void paidPurchaseIsProvidedThenConsumed() throws Exception {
		SlotsAndroid activity = launch();

		buy(activity, COINS, Activity.RESULT_OK, paid(COINS, "order-1", HanaGoogleStore.mPayload));
		assertEquals(List.of(COINS), provided);
		AlertDialog dialog = alert("Purchase succeeded");
		// The purchase is still owned while the dialog is open; pressing OK and idling lets the
		// consume run and remove it.
		assertTrue(owns(COINS));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(owns(COINS));
		assertEquals("Order processed.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(COINS), provided);
	}

	@Test
	public void cancelledOrForgedPurchaseProvidesNothing() throws Exception {
		SlotsAndroid activity = launch();

		buy(activity, COINS, Activity.RESULT_CANCELED, null);
		// Paid, but its developerPayload differs from HanaGoogleStore.mPayload; like the cancel,
		// it must give nothing and show no dialog.
		buy(activity, GEMS, Activity.RESULT_OK, paid(GEMS, "order-2", "another payload"));
		assertTrue(provided.isEmpty());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void alreadyOwnedItemIsConsumedWithoutSecondProviding() throws Exception {
		SlotsAndroid activity = launch();
		buy(activity, COINS, Activity.RESULT_OK, paid(COINS, "order-3", HanaGoogleStore.mPayload));

		// OK not yet pressed: the item is still owned, so Play answers 7 at once
		activity.googleStore.buyConsumableItem(COINS);
		idle();
		// launchPurchaseFlow answers 7 without starting a screen while the sku is still in the
		// owned record.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(owns(COINS));
		assertEquals("Order processed.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(COINS), provided);
	}

	@Test
	public void openProvidesAndConsumesPurchaseLeftFromBefore() throws Exception {
		owned(COINS, "order-4", HanaGoogleStore.mPayload);
		owned(GEMS, "order-5", "another payload");

		launch();
		// At open only the purchase carrying the game's payload is provided and consumed; the one
		// with another payload is left owned.
		assertEquals(List.of(COINS), provided);
		alert("Purchase succeeded");
		assertFalse(owns(COINS));
		assertTrue(owns(GEMS));
	}

	@Test
	public void orderIsNeverProvidedTwice() throws Exception {
		owned(COINS, "order-6", HanaGoogleStore.mPayload);
		launch().finish();
		// The same order is seeded again after the first run consumed it, and the second launch
		// must consume it without providing it again.
		owned(COINS, "order-6", HanaGoogleStore.mPayload);
		launch();

		assertEquals(List.of(COINS), provided);
		assertFalse(owns(COINS));
	}

	@Test
	public void amazonUserIdAndPurchases() {
		PurchasingManager.signInUser("amazon-user-1");
		SlotsAndroid activity = launch();
		idle();
		assertEquals("amazon-user-1", activity.amazonIAPUserId);

		PurchasingManager.deliverPurchaseResponse(new PurchaseResponse(
				PurchaseResponse.PurchaseRequestStatus.FAILED, new Receipt(GEMS)));
		idle();
		// A FAILED response provides nothing.
		assertTrue(provided.isEmpty());

		PurchasingManager.deliverPurchaseResponse(new PurchaseResponse(
				PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(GEMS)));
		idle();
		assertEquals(List.of(GEMS), provided);
		assertTrue(logged("AppEventsLogger", "purchase 0.99 USD"));
		PurchasingManager.signInUser(null);
	}
}
