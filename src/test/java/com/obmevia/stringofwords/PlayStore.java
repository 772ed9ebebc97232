/*
 * A BillingClient subclass that answers its calls at once, on the calling thread, with an OK
 * result, so the game's purchase code runs to the end inside a test. install swaps it into the
 * game's AppGoo by reflection and starts the connection. Tests put purchases in owned for
 * queryPurchasesAsync to report, and read consumed and acknowledged to see which purchase tokens
 * the game finished. launchBillingFlow turns a purchase request straight into a call to
 * AppGoo.onPurchasesUpdated.
 */
package com.obmevia.stringofwords;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test-only Play Store: a billing client that sells every product and reports the purchases it
 * is told the player owns. Only tests put it in place of the real (unavailable) billing service.
 */
final class PlayStore extends BillingClient {
    /**
     * Purchases the test says the player already owns; queryPurchasesAsync hands out a new list
     * built from it, so the game's handling cannot change this one.
     */
    final List<Purchase> owned = new ArrayList<>();
    /**
     * Purchase tokens in call order, with duplicates kept, so a test can tell a purchase finished
     * twice.
     */
    final List<String> consumed = new ArrayList<>();
    final List<String> acknowledged = new ArrayList<>();
    private final AppGoo appGoo;

    private PlayStore(AppGoo appGoo) {
        this.appGoo = appGoo;
    }

    /** Replaces the game's billing client and connects to this store. */
    static PlayStore install(MainActivity a) {
        PlayStore store = new PlayStore(a.appGoo);
        // The field is replaced before startServiceConnection so the connection attempt reaches
        // this store, whose startConnection reports setup finished at once.
        ReflectionHelpers.setField(a.appGoo, "billingClient", store);
        a.appGoo.startServiceConnection(null);
        return store;
    }

    /**
     * Builds a Purchase from JSON with purchaseState 0 and an empty signature; for example, sku
     * "a" and token "t" give
     * {"productId":"a","purchaseToken":"t","purchaseState":0,"acknowledged":false}. The Purchase
     * constructor parses this JSON, hence the checked exception, and sku and token are inserted
     * without escaping.
     */
    static Purchase purchase(String sku, String token, boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseState\":0,\"acknowledged\":" + acknowledged + "}", "");
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    /**
     * The listener runs before startConnection returns, on the same thread.
     */
    @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(ok()); }
    @Override public boolean isReady() { return true; }
    @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
    @Override public void endConnection() { }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                // Each requested sku gets an in-app SkuDetails priced $1.99; a parse failure is
                // rethrown as IllegalStateException because this override cannot throw checked
                // exceptions.
                details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$1.99\"}"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        listener.onSkuDetailsResponse(ok(), details);
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(ok(), new ArrayList<>(owned));
    }

    /** The player pays: the purchase is reported to the game like a finished purchase flow. */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        try {
            // Only the first SkuDetails in the params' zzj() list is bought, with token "token-"
            // plus its sku (sku x gives token-x) and not yet acknowledged.
            SkuDetails details = params.zzj().get(0);
            List<Purchase> bought = new ArrayList<>();
            bought.add(purchase(details.getSku(), "token-" + details.getSku(), false));
            // Called directly, so the game handles the purchase before launchBillingFlow returns.
            appGoo.onPurchasesUpdated(ok(), bought);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return ok();
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // The token is recorded before the listener runs, so code in the callback already finds it
        // in consumed.
        consumed.add(params.getPurchaseToken());
        listener.onConsumeResponse(ok(), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledged.add(params.getPurchaseToken());
        listener.onAcknowledgePurchaseResponse(ok());
    }

    @Override public BillingResult isFeatureSupported(String feature) { return ok(); }
    /**
     * Any call to the synchronous queryPurchases fails, so under this store the game's purchase
     * query must go through queryPurchasesAsync.
     */
    @Override public Purchase.PurchasesResult queryPurchases(String skuType) { throw new UnsupportedOperationException(); }
    /**
     * These two overrides never call their listeners.
     */
    @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
    @Override public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) { }
}
