// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing library 2.x/3.x shape; not
// served here, and the real one talks to the Play Store's billing service). It answers UNPAID: setup OK,
// subscriptions supported, product details for the SKUs asked (a USD price derived from the SKU string),
// queryPurchases OK with no purchases, and every purchase flow ends USER_CANCELED. Answers come on the main
// looper, as the real library delivers them. The one seam, testPurchases, stays null in app code; only test
// code (src/test) may set it to hand the client purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** Test seam: purchases that only test code may hand in. Null (the app's case) means nothing is ever paid. */
    public interface TestPurchases {
        /** The purchases a purchase flow for this product ends with (answered OK), or null for a cancelled flow. */
        List<Purchase> purchaseFlow(SkuDetails skuDetails);

        /** The purchases queryPurchases finds for a SKU type. */
        List<Purchase> ownedPurchases(String skuType);
    }

    /** Set only by test code; app code never touches it. */
    public static volatile TestPurchases testPurchases;

    private static final int SERVICE_DISCONNECTED = -1;
    private static final int FEATURE_NOT_SUPPORTED = -2;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        post(() -> listener.onBillingSetupFinished(ok()));
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected) {
            return new BillingResult(SERVICE_DISCONNECTED, "Not connected");
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? ok() : new BillingResult(FEATURE_NOT_SUPPORTED, feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!connected) {
            post(() -> listener.onSkuDetailsResponse(new BillingResult(SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>()));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(listing(sku, params.getSkuType()));
        }
        post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(SERVICE_DISCONNECTED, "Not connected");
        }
        final TestPurchases seam = testPurchases;
        final List<Purchase> purchases = seam != null ? seam.purchaseFlow(params.getSkuDetails()) : null;
        post(() -> {
            if (purchases == null) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(ok(), new ArrayList<>(purchases));
            }
        });
        return ok();
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(new BillingResult(SERVICE_DISCONNECTED, "Not connected"), null);
        }
        List<Purchase> owned = new ArrayList<>();
        TestPurchases seam = testPurchases;
        if (seam != null && seam.ownedPurchases(skuType) != null) {
            owned.addAll(seam.ownedPurchases(skuType));
        }
        return new Purchase.PurchasesResult(ok(), owned);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        post(() -> listener.onConsumeResponse(ok(), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** The store listing of a SKU: a USD price from 0.99 to 49.99, derived from the SKU string. */
    private static SkuDetails listing(String sku, String skuType) {
        long cents = 99 + 100L * Math.floorMod(sku.hashCode(), 50);
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance("USD"));
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", skuType);
            json.put("title", sku);
            json.put("price", format.format(cents / 100.0));
            json.put("price_amount_micros", cents * 10000L);
            json.put("price_currency_code", "USD");
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
