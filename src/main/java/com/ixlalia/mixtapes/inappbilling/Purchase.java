package com.ixlalia.mixtapes.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as described by the store's purchase JSON (purchaseTime in milliseconds,
 * purchaseState 0 = purchased, developerPayload as sent with the purchase request).
 */
public class Purchase {
    private final String mDeveloperPayload;
    private final long mPurchaseTime;
    private final int mPurchaseState;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject purchase = new JSONObject(jsonPurchaseInfo);
        mDeveloperPayload = purchase.optString("developerPayload");
        mPurchaseTime = purchase.optLong("purchaseTime");
        mPurchaseState = purchase.optInt("purchaseState");
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
