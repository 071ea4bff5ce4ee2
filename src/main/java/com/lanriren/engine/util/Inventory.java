/*
 * Collects verified purchases keyed by sku, so a later purchase of the same sku replaces the
 * earlier one. getAllPurchases returns a new list each call.
 */
package com.lanriren.engine.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The verified purchases the player owns, by sku.
 */
public class Inventory {
	
	private final Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();
	
	void addPurchase(Purchase purchase) {
		m_purchases.put(purchase.getSku(), purchase);
	}
	
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(m_purchases.values());
	}
	
}
