// Stand-in for the Amazon Appstore's in-app purchasing SDK (v1; the Appstore is not here): the
// observer that the Appstore answers; each callback does nothing unless overridden.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
	private final Context mContext;

	public BasePurchasingObserver(Context context) {
		mContext = context;
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
