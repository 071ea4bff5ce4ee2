package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's billing service, which answers unpaid: billing is supported, no
 * purchase is owned, the buy intent opens a purchase screen that takes no payment (so a purchase
 * result reaches the app only when a test delivers one), and consume answers item-not-owned.
 */
public class StandInBillingStore implements IInAppBillingService {
	
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	
	private static final int RESULT_OK = 0;
	private static final int RESULT_ITEM_NOT_OWNED = 8;
	
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return RESULT_OK;
	}
	
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}
	
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}
	
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}
	
	/**
	 * Null here; a real service interface returns its binder.
	 */
	public IBinder asBinder() {
		return null;
	}
	
}
