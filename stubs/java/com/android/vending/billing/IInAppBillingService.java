package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's in-app billing service interface (API version 3), with only the
 * calls IabHelper makes. The store behind it can't be had here: Stub.asInterface hands back the
 * stand-in store, StandInBillingStore, whatever binder the bind gave.
 */
public interface IInAppBillingService extends IInterface {
	
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
	
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
	
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
	
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
	
	public static class Stub {
		
		/**
		 * Ignores the binder; AIDL's own asInterface gives null for null.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			return new StandInBillingStore();
		}
	}
	
}
