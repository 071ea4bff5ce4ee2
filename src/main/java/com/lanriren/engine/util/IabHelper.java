/*
 * Talks to the Play Store billing service over a bound AIDL interface. startSetup binds the
 * service and reports support. After that, queryInventoryAsync and consumeAsync make their remote
 * calls on a new thread and post the result to the main looper. launchPurchaseFlow stores one
 * pending request code and listener, and handleActivityResult consumes them when the store screen
 * answers. Every purchase is checked by verifyPurchase before it reaches a listener. m_service is
 * non-null only between a connection and a disconnect or dispose, and checkSetupDone enforces that
 * before each operation.
 */
package com.lanriren.engine.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.lanriren.engine.DebugUtil;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing through the Play Store's billing service (API version 3, type "inapp"). Every
 * purchase, from the inventory or the purchase flow, must carry a valid SHA1withRSA signature
 * made with the app's key, given as base64 X.509.
 */
public class IabHelper {
	
	private static final String TAG = "IabHelper";
	
	private static final int API_VERSION = 3;
	
	private static final String ITEM_TYPE_INAPP = "inapp";
	
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	
	// IabHelper's own errors
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * These are negative, so they never collide with the store's own response codes, which are 0
	 * or above.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}
	
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
	
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	private final Context m_context;
	
	private final String m_publicKey;
	
	/**
	 * Async results are posted through this handler, so listeners of queryInventoryAsync and
	 * consumeAsync always run on the main thread.
	 */
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	
	private boolean m_debugLog = false;
	
	private IInAppBillingService m_service = null;
	
	private ServiceConnection m_serviceConnection = null;
	
	/**
	 * Only one purchase flow can be pending. A second launchPurchaseFlow replaces the first one's
	 * request code and listener.
	 */
	private int m_purchaseRequestCode;
	
	private OnIabPurchaseFinishedListener m_purchaseListener = null;
	
	public IabHelper(Context context, String base64PublicKey) {
		m_context = context.getApplicationContext();
		m_publicKey = base64PublicKey;
	}
	
	public void enableDebugLogging(boolean enable) {
		m_debugLog = enable;
	}
	
	private void logDebug(String message) {
		if(m_debugLog){
			DebugUtil.LogDebug(TAG, message);
		}
	}
	
	/**
	 * Binds the store's billing service and reports whether it supports in-app billing.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		m_serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				m_service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try{
					response = m_service.isBillingSupported(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch(RemoteException e){
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Any response other than 0 is passed through as the result's code. A
				// RemoteException is reported as IABHELPER_REMOTE_EXCEPTION rather than thrown.
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing is not supported."));
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				m_service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// If binding fails, setup is reported right away on the caller's thread with code 3, and
		// m_serviceConnection is cleared so dispose does not try to unbind.
		if(!m_context.bindService(intent, m_serviceConnection, Context.BIND_AUTO_CREATE)){
			m_serviceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
		}
	}
	
	public void dispose() {
		logDebug("Disposing.");
		// Clearing the listener makes a late result from the purchase screen return false from
		// handleActivityResult.
		if(m_serviceConnection != null){
			m_context.unbindService(m_serviceConnection);
		}
		m_serviceConnection = null;
		m_service = null;
		m_purchaseListener = null;
	}
	
	private void checkSetupDone(String operation) {
		// This throws instead of reporting through a listener, so calling any operation before
		// setup has connected is a programming error.
		if(m_service == null){
			throw new IllegalStateException("In-app billing is not set up, can't " + operation);
		}
	}
	
	/**
	 * Reads the owned purchases off the main thread and reports them on it.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The inventory is filled on the worker thread and only handed over after the
				// post, so the listener sees it complete or, on error, possibly partly filled.
				final Inventory inventory = new Inventory();
				final IabResult result = queryPurchases(inventory);
				m_mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}
	
	private IabResult queryPurchases(Inventory inventory) {
		Bundle owned;
		try{
			owned = m_service.getPurchases(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP, null);
		}
		catch(RemoteException e){
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying purchases.");
		}
		int response = getResponseCode(owned);
		if(response != BILLING_RESPONSE_RESULT_OK){
			return new IabResult(response, "Error querying purchases.");
		}
		// The data and signature lists are paired by index. A missing list, or a signature list
		// shorter than the data list, throws inside the try and becomes IABHELPER_BAD_RESPONSE.
		ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
		ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
		try{
			for(int i = 0; i < dataList.size(); ++i){
				// A purchase that fails verification is logged and left out, but the query still
				// reports OK.
				if(verifyPurchase(m_publicKey, dataList.get(i), signatureList.get(i))){
					inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				}
				else{
					DebugUtil.TraceError(TAG, "Purchase signature verification failed, skipped: " + dataList.get(i));
				}
			}
		}
		catch(Exception e){
			return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase list from the store: " + e);
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
	}
	
	/**
	 * Starts the store's purchase screen for requestCode; its result must be handed to
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		checkSetupDone("launchPurchaseFlow");
		try{
			Bundle buyIntentBundle = m_service.getBuyIntent(API_VERSION, m_context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = getResponseCode(buyIntentBundle);
			if(response != BILLING_RESPONSE_RESULT_OK){
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The request code and listener are stored only after the store returns a buy intent,
			// so an early failure leaves no pending flow.
			m_purchaseRequestCode = requestCode;
			m_purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch(IntentSender.SendIntentException e){
			m_purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent."), null);
		}
		catch(RemoteException e){
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase."), null);
		}
	}
	
	/**
	 * Finishes the purchase flow started with requestCode. Answers false for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result whose code does not match, or one arriving after the flow was already finished
		// or disposed, is left for the caller to handle.
		if(requestCode != m_purchaseRequestCode || m_purchaseListener == null){
			return false;
		}
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		// The listener is cleared before any callback, so each flow reports exactly once,
		// whichever branch it takes.
		m_purchaseListener = null;
		// Any non-OK activity result, not only an explicit cancel, is reported as
		// BILLING_RESPONSE_RESULT_USER_CANCELED.
		if(resultCode != Activity.RESULT_OK){
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled."), null);
			return true;
		}
		if(data == null){
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No data in the purchase result."), null);
			return true;
		}
		// If the extras carry no RESPONSE_CODE, this reads as OK, so success then depends only on
		// the signature check.
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		if(response != BILLING_RESPONSE_RESULT_OK){
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
			return true;
		}
		if(!verifyPurchase(m_publicKey, purchaseData, signature)){
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed."), null);
			return true;
		}
		try{
			// Purchase parses the JSON, so data that passed verification but is not valid JSON
			// still ends as IABHELPER_BAD_RESPONSE.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), new Purchase(purchaseData, signature));
		}
		catch(JSONException e){
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
		}
		return true;
	}
	
	/**
	 * Consumes the purchase off the main thread and reports on it.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try{
					// The store identifies the purchase to consume only by its purchase token.
					response = m_service.consumePurchase(API_VERSION, m_context.getPackageName(), purchase.getToken());
				}
				catch(RemoteException e){
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Consumed " + purchase.getSku() + "." : "Error consuming " + purchase.getSku() + ".");
				m_mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
	
	/**
	 * The store answers RESPONSE_CODE as an Integer or a Long; none at all means OK.
	 */
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if(code == null){
			// For example, a Long 0 becomes 0 through Number.intValue. A String value is neither
			// null nor a Number, so it gives IABHELPER_BAD_RESPONSE (-1002).
			return BILLING_RESPONSE_RESULT_OK;
		}
		if(code instanceof Number){
			return ((Number)code).intValue();
		}
		return IABHELPER_BAD_RESPONSE;
	}
	
	/**
	 * True only when signature is a valid SHA1withRSA signature of signedData under the base64
	 * X.509 public key. An empty key, data or signature fails.
	 */
	private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if(TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)){
			return false;
		}
		try{
			// A malformed base64 key or signature, or an encoding the key factory rejects, throws
			// here. The catch below turns that into false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch(Exception e){
			DebugUtil.TraceError(TAG, "verifyPurchase: " + e);
			return false;
		}
	}
	
}
