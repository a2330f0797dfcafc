// Stand-in for the Amazon Appstore's in-app purchasing SDK (v1; the Appstore is not here). It
// runs in sandbox mode and answers the registered observer on the main thread. No user is signed
// in and nothing is bought until a test, acting as the Appstore, signs one in or hands over a
// purchase response.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public final class PurchasingManager {
	private static BasePurchasingObserver sObserver;
	private static String sSignedInUserId;
	private static int sLastRequestId = 0;

	private PurchasingManager() {
	}

	public static void registerObserver(final BasePurchasingObserver observer) {
		sObserver = observer;
		post(new Runnable() {
			public void run() {
				observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = String.valueOf(++sLastRequestId);
		final GetUserIdResponse response = sSignedInUserId == null
				? new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.FAILED, null)
				: new GetUserIdResponse(requestId, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, sSignedInUserId);
		post(new Runnable() {
			public void run() {
				sObserver.onGetUserIdResponse(response);
			}
		});
		return requestId;
	}

	// The Appstore's side, for tests only: sign a user in (null signs out)
	public static void signInUser(String userId) {
		sSignedInUserId = userId;
	}

	// The Appstore's side, for tests only: answer a purchase to the registered observer
	public static void deliverPurchaseResponse(final PurchaseResponse response) {
		post(new Runnable() {
			public void run() {
				sObserver.onPurchaseResponse(response);
			}
		});
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
