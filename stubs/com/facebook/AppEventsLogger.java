// Stand-in for Facebook's app events (an analytics service, not rebuilt): writes each purchase to
// the Android log instead of sending it.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Log.i(TAG, "purchase " + purchaseAmount + " " + currency.getCurrencyCode());
	}
}
