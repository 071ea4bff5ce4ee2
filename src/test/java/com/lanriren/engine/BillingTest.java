package com.lanriren.engine;

import static com.lanriren.engine.EngineTestSupport.await;
import static com.lanriren.engine.EngineTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanriren.engine.util.IabResult;
import com.lanriren.engine.util.Inventory;
import com.lanriren.engine.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	
	private static final String PURCHASE_DATA = "{\"productId\":\"gems_100\",\"purchaseToken\":\"token-1\"}";
	
	/** A game's activity, with the key its own subclass would give. */
	public static class ShopActivity extends CustomMainActivity {
		/**
		 * The key is static because launch builds the activity itself, so each test sets it before
		 * launching.
		 */
		static String s_publicKey = "";
		Inventory m_inventory;
		Purchase m_bought;
		
		@Override
		public String getIABPublicKey() {
			return s_publicKey;
		}
		
		@Override
		public void onGetIABInventory(Inventory inventory) {
			m_inventory = inventory;
		}
		
		@Override
		public void onBuyIABProductSuccess(Purchase purchase) {
			m_bought = purchase;
		}
	}
	
	@Test
	public void startIABQueriesTheInventoryAfter16Seconds() {
		ShopActivity.s_publicKey = "";
		ShopActivity activity = launch(ShopActivity.class).get();
		
		// The inventory query is scheduled 16 s after start: nothing has arrived at 15 s. The
		// query then runs on a worker thread, so the test waits for the posted result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertNull(activity.m_inventory);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> activity.m_inventory != null);
		assertTrue(activity.m_inventory.getAllPurchases().isEmpty());
	}
	
	@Test
	public void onlyAPurchaseSignedWithTheAppsKeySucceeds() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(PURCHASE_DATA.getBytes("UTF-8"));
		String signature = Base64.getEncoder().encodeToString(signer.sign());
		// 256 zero bytes have the length of an RSA-2048 signature but cannot verify, so that
		// purchase must be refused.
		String wrongSignature = Base64.getEncoder().encodeToString(new byte[256]);
		
		ShopActivity.s_publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		ShopActivity activity = launch(ShopActivity.class).get();
		
		assertNull(buy(activity, Activity.RESULT_CANCELED, null));
		assertNull(buy(activity, Activity.RESULT_OK, purchaseResult(wrongSignature)));
		assertEquals("gems_100", buy(activity, Activity.RESULT_OK, purchaseResult(signature)).getSku());
		
		ShopActivity.s_publicKey = "";
		// With an empty key, verifyPurchase rejects even the correctly signed purchase.
		assertNull(buy(launch(ShopActivity.class).get(), Activity.RESULT_OK, purchaseResult(signature)));
	}
	
	@Test
	public void consumingAPurchaseTheStoreDoesNotOwnFails() throws Exception {
		CustomMainActivity activity = launch(CustomMainActivity.class).get();
		IabResult[] consumed = new IabResult[1];
		activity.m_consumeFinishedListener = (purchase, result) -> consumed[0] = result;
		
		activity.consumePurchaseProduct(new Purchase(PURCHASE_DATA, ""));
		await(() -> consumed[0] != null);
		assertTrue(consumed[0].isFailure());
		// The store's own failure code is passed through unchanged, not replaced by one of
		// IabHelper's negative codes.
		assertEquals(8, consumed[0].getResponse());
	}
	
	/** Buys through the purchase screen, which answers with the given result. */
	private static Purchase buy(ShopActivity activity, int resultCode, Intent data) {
		activity.m_bought = null;
		activity.buyIAPProduct("gems_100");
		assertEquals(101, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// The screen's answer is delivered to the activity as the result for request 101, the same
		// code the activity used to start the flow.
		shadowOf(activity).callOnActivityResult(101, resultCode, data);
		return activity.m_bought;
	}
	
	private static Intent purchaseResult(String signature) {
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE_DATA).putExtra("INAPP_DATA_SIGNATURE", signature);
	}
	
}
