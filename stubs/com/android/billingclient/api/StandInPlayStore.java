// Stand-in for the Play Store that Google Play Billing talks to (no Play Store here). It answers
// unpaid: its catalogue is only what the run gives with addProduct, a purchase flow ends as
// cancelled by the user, and the account owns nothing, unless a test's own call completes the next
// flow (completeNextPurchase) or grants the account a purchase (grantPurchase).
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StandInPlayStore {
    private static final Map<String, ProductDetails> CATALOGUE = new LinkedHashMap<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static boolean completeNextPurchase;

    private StandInPlayStore() {
    }

    public static synchronized void addProduct(String productId, String currencyCode, long priceMicros) {
        CATALOGUE.put(productId, new ProductDetails(productId, currencyCode, priceMicros));
    }

    /** The next purchase flow ends paid instead of cancelled, as if the buyer paid. */
    public static synchronized void completeNextPurchase() {
        completeNextPurchase = true;
    }

    /** The account receives a purchase outside a flow (a reward, or a payment left unconsumed). */
    public static synchronized Purchase grantPurchase(String packageName, String productId, String obfuscatedAccountId,
                                                      String obfuscatedProfileId) {
        Purchase purchase = newPurchase(packageName, productId, obfuscatedAccountId, obfuscatedProfileId);
        OWNED.add(purchase);
        return purchase;
    }

    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(OWNED);
    }

    public static synchronized void reset() {
        CATALOGUE.clear();
        OWNED.clear();
        completeNextPurchase = false;
    }

    /** The store's signature of a purchase: Base64 of the SHA-256 of its JSON. */
    public static String sign(String purchaseJson) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized ProductDetails find(String productId) {
        return CATALOGUE.get(productId);
    }

    /** Ends a purchase flow: the purchase when a test armed it, else null for a cancel. */
    static synchronized Purchase finishFlow(String packageName, BillingFlowParams params) {
        if (!completeNextPurchase || params.productDetailsParamsList.isEmpty()) {
            return null;
        }
        completeNextPurchase = false;
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        return grantPurchase(packageName, productId, params.obfuscatedAccountId, params.obfuscatedProfileId);
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Iterator<Purchase> it = OWNED.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static Purchase newPurchase(String packageName, String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if (obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
            String originalJson = json.toString();
            return new Purchase(originalJson, sign(originalJson));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
