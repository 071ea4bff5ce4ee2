package com.lanriren.engine.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the store's purchase JSON, with the signature it came with.
 */
public class Purchase {
	
	private final String m_originalJson;
	
	private final String m_sku;
	
	private final String m_token;
	
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// Parsed first, so bad JSON throws and no Purchase is made.
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		m_originalJson = jsonPurchaseInfo;
		// optString gives "" when the key is missing.
		m_sku = json.optString("productId");
		m_token = json.optString("purchaseToken");
	}
	
	public String getSku() {
		return m_sku;
	}
	
	public String getToken() {
		return m_token;
	}
	
	@Override
	public String toString() {
		return "Purchase(" + m_sku + "): " + m_originalJson;
	}
	
}
