/*
 * Wraps Google Play Billing and Google Sign-In for the game's MainActivity. On construction it
 * connects the billing client, and each successful connection loads prices for six in-app SKUs and
 * re-reads owned purchases, which restores or clears the ad-removal and play-pass flags in AppRMS.
 * New purchases arrive in onPurchasesUpdated and, like restored ones, pass through handlePurchase:
 * ad-removal items are acknowledged, all others are consumed, and the acknowledge and consume
 * callbacks award coins through the lobby fragment. Billing calls go through
 * executeServiceRequest, which reconnects first when the service is down, and a shared token set
 * keeps a purchase from being acknowledged or consumed twice. The sign-in methods keep a
 * GoogleSignInAccount for Play Games and mirror the signed-in state into the lobby.
 */
package com.obmevia.stringofwords;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements PurchasesUpdatedListener because the billing client is built with this object as its
 * listener, so every purchase-flow result lands in onPurchasesUpdated.
 */
public class AppGoo implements PurchasesUpdatedListener {

    private static final String TAG = "AppGoo";

    /**
     * Coin amounts granted by awardUserCoinsForSku; the remove-ads amount is used for both
     * remove-ads SKUs and is granted when an acknowledge completes.
     */
    public static final int NUM_COINS_IN_REMOVE_ADS_PURCHASE = 250;
    public static final int NUM_COINS_IN_SMALL_PURCHASE = 250;
    public static final int NUM_COINS_IN_MEDIUM_PURCHASE = 550;
    public static final int NUM_COINS_IN_LARGE_PURCHASE = 1250;

    /**
     * These ids are sent to querySkuDetailsAsync and compared against the SKUs the store returns,
     * so each must match a store product id exactly.
     */
    private static final String SKU_COINS_SMALL  = "coins_1";
    private static final String SKU_COINS_MEDIUM = "coins_2";
    private static final String SKU_COINS_LARGE  = "coins_3";
    private static final String SKU_BOOK_2 = "book_2";
    private static final String SKU_REMOVE_ADS = "removeads1";
    private static final String SKU_REMOVE_ADS_PLAY_PASS = "removeadspass";

    /**
     * Constant order matters: getPrice indexes prices by ordinal, so COINS_SMALL through
     * REMOVE_ADS_PLAY_PASS must stay aligned with slots 0 to 5 filled in queryForProducts.
     */
    public static enum PRODUCT {COINS_SMALL, COINS_MEDIUM, COINS_LARGE, BOOK_2, REMOVE_ADS, REMOVE_ADS_PLAY_PASS} //done so that caller doesn't have to know skus, just the product

    /**
     * One display price per PRODUCT ordinal; a slot keeps its initial value until a details
     * response returns its SKU, and keeps it if the store never returns that SKU.
     */
    private String[] prices = {"","","","","",""};

    /**
     * Replaced as a whole on each successful details query; while null, getSkuDetailsMatchingSku
     * returns null and startPurchaseFlow does nothing.
     */
    List<SkuDetails> mSkuDetailsList = null;
    /**
     * Tokens already handed to acknowledgePurchase or consumeAsync; nothing here removes entries,
     * so each token is sent at most once for this object's lifetime even if both queryPurchases
     * and onPurchasesUpdated deliver it. Created lazily by whichever of the two methods runs
     * first.
     */
    private Set<String> mTokensToBeConsumed;

    private BillingClient billingClient;
    /**
     * Set true only on a successful setup and false on disconnect; executeServiceRequest reads it
     * to decide whether to reconnect first.
     */
    private boolean mIsServiceConnected;

    /**
     * Filled in handlePurchase and read by the consume callback, which receives only a token and
     * needs the SKU to know how many coins to award.
     */
    private HashMap<String, String> purchasedStuffHash = null; //purchase token, sku

    private MainActivity mainActivity = null;

    /**
     * Written by setSignedInFlag; getIsSignedIn does not read it and asks GoogleSignIn instead.
     */
    private boolean signedInToGoogleServices = false;
    private GoogleSignInAccount mGoogleSignInAccount;
    /**
     * Request code sent with the interactive sign-in intent, so the activity's onActivityResult
     * can recognise the reply.
     */
    private static final int RC_SIGN_IN = 9001;


    public AppGoo(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        // enablePendingPurchases lets the library deliver purchases still in the PENDING state;
        // handlePurchase records their token but grants nothing until the state is PURCHASED.
        billingClient = BillingClient.newBuilder(mainActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Connects with nothing queued; a successful setup still loads prices and owned purchases.
        startServiceConnection(null);
    }

    /**
     * On an OK setup it marks the service connected, runs the queued request, then reloads product
     * details and owned purchases, so every reconnect also refreshes prices and entitlement flags.
     * Any other response code leaves the flag unchanged and drops executeOnSuccess.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                    // queryPurchases goes through executeServiceRequest, which runs immediately
                    // here because the connected flag was just set.
                    queryForProducts();
                    queryPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // The next executeServiceRequest will start a new connection instead of calling
                // the client.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Requests details for all six SKUs as in-app products; the response arrives asynchronously
     * and fills mSkuDetailsList and prices.
     */
    private void queryForProducts() {

        List<String> skuList = new ArrayList<> (); //the list of products we sell - this code loads their prices etc.
        skuList.add(SKU_COINS_SMALL);
        skuList.add(SKU_COINS_MEDIUM);
        skuList.add(SKU_COINS_LARGE);
        skuList.add(SKU_BOOK_2);
        skuList.add(SKU_REMOVE_ADS);
        skuList.add(SKU_REMOVE_ADS_PLAY_PASS);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        try {
                            AppUtils.log(TAG, "billingResponseCode: " + billingResult.getResponseCode() );

                            // Process the result.
                            if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null ) {
                                // Only an OK response with a list rebuilds the list; any other
                                // response keeps the previous list and prices.
                                mSkuDetailsList = new ArrayList<>(); //reset list
                                for ( SkuDetails skuDetails : skuDetailsList ) {
                                    mSkuDetailsList.add(skuDetails);
                                    String sku = skuDetails.getSku();
                                    String price = skuDetails.getPrice();
                                    AppUtils.log( TAG, "Found sku of item we sell: " + sku );
                                    // Each SKU goes to the slot of its PRODUCT ordinal; for
                                    // example "coins_3" sets prices[2], which
                                    // getPrice(COINS_LARGE) returns because COINS_LARGE.ordinal()
                                    // is 2.
                                    if ( SKU_COINS_SMALL.equals(sku)) {
                                        prices[0] = price;
                                    } else if ( SKU_COINS_MEDIUM.equals(sku) ) {
                                        prices[1] = price;
                                    } else if ( SKU_COINS_LARGE.equals(sku) ) {
                                        prices[2] = price;
                                    } else if ( SKU_BOOK_2.equals(sku) ) {
                                        prices[3] = price;
                                    } else if ( SKU_REMOVE_ADS.equals(sku) ) {
                                        prices[4] = price;
                                    } else if ( SKU_REMOVE_ADS_PLAY_PASS.equals(sku) ) {
                                        prices[5] = price;
                                    }
                                }
                            }
                        } catch ( Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Linear search by SKU string; returns null both when details are not loaded and when the
     * store did not return that SKU.
     */
    private SkuDetails getSkuDetailsMatchingSku( final String sku) {
        // product details may not have been loaded yet
        if (mSkuDetailsList == null) {
            return null;
        }
        for (SkuDetails details : mSkuDetailsList) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }


    /**
     * Maps the caller-facing enum to its SKU; the default null is treated by startPurchaseFlow as
     * an unknown product.
     */
    private SkuDetails getSkuDetailsMatchingProduct( PRODUCT product ) {
        switch( product ) {
            case COINS_SMALL:   return getSkuDetailsMatchingSku(SKU_COINS_SMALL);
            case COINS_MEDIUM:  return getSkuDetailsMatchingSku(SKU_COINS_MEDIUM);
            case COINS_LARGE:   return getSkuDetailsMatchingSku(SKU_COINS_LARGE);
            case BOOK_2:        return getSkuDetailsMatchingSku(SKU_BOOK_2);
            case REMOVE_ADS:    return getSkuDetailsMatchingSku(SKU_REMOVE_ADS);
            case REMOVE_ADS_PLAY_PASS: return getSkuDetailsMatchingSku(SKU_REMOVE_ADS_PLAY_PASS);
            default: return null;
        }
    }
    /**
     * Runs through executeServiceRequest so a disconnected client reconnects first. If details for
     * the product are not loaded yet it only logs; otherwise it opens the purchase UI over
     * mainActivity, and the outcome arrives later in onPurchasesUpdated, not here.
     */
    public void startPurchaseFlow(final PRODUCT product) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                SkuDetails skuDetails = getSkuDetailsMatchingProduct(product);
                if ( skuDetails == null ) {
                    AppUtils.log( TAG, "startPurchaseFlow: No such product!!!!" );
                    return;
                }

                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();

                billingClient.launchBillingFlow(mainActivity, purchaseParams);

            }
        });
    }



    /**
     * Every listed case returns prices at the product's ordinal; "$" is returned only for a
     * constant without a case. Before details load, the slot's initial value is returned.
     */
    public String getPrice( PRODUCT p) {
        switch( p ) {
            case COINS_SMALL: return prices[p.ordinal()];
            case COINS_MEDIUM: return prices[p.ordinal()];
            case COINS_LARGE: return prices[p.ordinal()];
            case BOOK_2: return prices[p.ordinal()];
            case REMOVE_ADS: return prices[p.ordinal()];
            case REMOVE_ADS_PLAY_PASS: return prices[p.ordinal()];
            default:
                return "$";
        }
    }

    /** Handles the purchase result */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a list passes each purchase to handlePurchase, ignoring its return
        // value; cancel and other codes are only logged and change no state.
        AppUtils.log( TAG, "onPurchasesUpdated..." );
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            AppUtils.log(TAG, "onPurchasesUpdated(): user canceled purchase");
        } else {
            AppUtils.log(TAG, "onPurchasesUpdated(): error response code: " + responseCode );

        }

    }

    /**
     * @param purchase - the purchase that was just made by user
     */
    // returns true/false as to whether found and handled the remove_ads purchase
    private boolean handlePurchase(final Purchase purchase) {
        // Returns true only for a PURCHASED purchase that contains a remove-ads or play-pass SKU;
        // consumables, pending purchases, null input and failures return false.
        if ( purchase == null )
            return false;

        try {
            if ( purchasedStuffHash == null ) purchasedStuffHash = new HashMap<>();

            ArrayList<String> skus = purchase.getSkus();
            if ( skus == null ) return false;

            // remember which sku belongs to the token so it can be looked up when the consume completes
            for ( int i = 0; i < skus.size(); i++ ) {
                // The token is the key, so several SKUs in one purchase overwrite each other: for
                // SKUs [a, b] the map keeps b. The token mapping is stored even for pending
                // purchases.
                purchasedStuffHash.put(purchase.getPurchaseToken(), skus.get(i));
                AppUtils.log( TAG, "handlePurchase: adding a purchase to hash: " + purchase);
            }

            // Pending purchases stop here with only the token mapping kept; no entitlement,
            // acknowledge or consume happens for them.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                return false;
            }

            // Play pass is checked first, so a purchase listing both remove-ads SKUs is treated as
            // play pass and returns before the remove-ads branch.
            if ( skus.contains(SKU_REMOVE_ADS_PLAY_PASS)) {
                AppUtils.log( TAG, "FOUND A PLAY_PASS_SKU" );

                // The tracker event fires only on the first transition to play-pass user, because
                // the pref is set right below; restored purchases on later launches skip it.
                if ( ! AppRMS.getPrefUserIsPlayPassUser()) {
                    AppUtils.log(TAG, "PLAY PASS PURCHASED");
                    mainActivity.appTracker.reportPlayPassUnlockEvent();
                }

                AppRMS.setPrefAdsRemoved(true);
                AppRMS.setPrefUserIsPlayPassUser(true);

                // Both prefs are set whether or not the purchase was acknowledged; coins from the
                // acknowledge callback are granted only when an acknowledge is sent here.
                if ( ! purchase.isAcknowledged() ) {
                    acknowledgePurchase(purchase.getPurchaseToken(), true);
                }

                return true;

            }


            AppUtils.log( TAG, "handlePurchase: Got a verified purchase: " + purchase);

            // Grant entitlement to the user.
            if (skus.contains(SKU_REMOVE_ADS)) {
                AppUtils.log( TAG, "handlePurchase: Found a REMOVE_ADS purchase" );
                if ( ! purchase.isAcknowledged() ) {
                    acknowledgePurchase(purchase.getPurchaseToken(), false);
                }

                return true;

            } else {
                // Every other PURCHASED SKU, including book_2, is consumed; its coins are granted
                // in the consume callback using purchasedStuffHash.
                consumeAsync(purchase.getPurchaseToken());  //if it's a consumable product
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // Also reached after a caught exception, so a failure inside either remove-ads branch
        // reports false.
        return false;
    }

    /**
     * Sets the ads pref and grants the remove-ads coin bundle; called from every acknowledge
     * callback, so the play-pass SKU also earns NUM_COINS_IN_REMOVE_ADS_PURCHASE.
     */
    private void doAdPurchaseCompleteSoRemoveAds() {
        AppRMS.setPrefAdsRemoved(true);

        awardUserCoinsForSku(SKU_REMOVE_ADS);
    }

    /**
     * Adds the SKU's coins through the lobby fragment, shows a formatted toast and plays the coin
     * sound; an unknown SKU is only logged. If the lobby call throws, the catch prints the trace
     * and no toast or sound follows.
     */
    private void awardUserCoinsForSku(String sku) {
        AppUtils.log( TAG, "awardUserCoinsForSku: " + sku );
        try {
            if (sku.equals(SKU_COINS_SMALL)) {
                mainActivity.screenManager.getFragmentLobby().awardCoinsAndIncrBankDisplay(NUM_COINS_IN_SMALL_PURCHASE);
                AppUtils.showToastMessage(String.format(mainActivity.getString(R.string.COINS_BOUGHT_ALERT), NUM_COINS_IN_SMALL_PURCHASE));
                AppSound.play(AppSound.sCoins);
            } else if (sku.equals(SKU_COINS_MEDIUM)) {
                mainActivity.screenManager.getFragmentLobby().awardCoinsAndIncrBankDisplay(NUM_COINS_IN_MEDIUM_PURCHASE);
                AppUtils.showToastMessage(String.format(mainActivity.getString(R.string.COINS_BOUGHT_ALERT), NUM_COINS_IN_MEDIUM_PURCHASE));
                AppSound.play(AppSound.sCoins);
            } else if (sku.equals(SKU_COINS_LARGE)) {
                mainActivity.screenManager.getFragmentLobby().awardCoinsAndIncrBankDisplay(NUM_COINS_IN_LARGE_PURCHASE);
                AppUtils.showToastMessage(String.format(mainActivity.getString(R.string.COINS_BOUGHT_ALERT), NUM_COINS_IN_LARGE_PURCHASE));
                AppSound.play(AppSound.sCoins);
            } else if (sku.equals(SKU_REMOVE_ADS)) {
                mainActivity.screenManager.getFragmentLobby().awardCoinsAndIncrBankDisplay(NUM_COINS_IN_REMOVE_ADS_PURCHASE);
                AppUtils.showToastMessage(String.format(mainActivity.getString(R.string.REMOVE_ADS_ALERT), NUM_COINS_IN_REMOVE_ADS_PURCHASE));
                AppSound.play(AppSound.sCoins);
            } else if ( sku.equals(SKU_REMOVE_ADS_PLAY_PASS)) {
                mainActivity.screenManager.getFragmentLobby().awardCoinsAndIncrBankDisplay(NUM_COINS_IN_REMOVE_ADS_PURCHASE);
                AppUtils.showToastMessage(String.format(mainActivity.getString(R.string.REMOVE_ADS_ALERT), NUM_COINS_IN_REMOVE_ADS_PURCHASE));
                AppSound.play(AppSound.sCoins);
            }else {
                AppUtils.log( TAG, "awardUserCoinsForSku: sku not found!" );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }



    /**
     * Shares mTokensToBeConsumed with consumeAsync, so a token queued by either is skipped. The
     * callback sets the ads pref, grants the remove-ads coins and, for play pass, sets the
     * play-pass pref; the call itself goes through executeServiceRequest.
     */
    public void acknowledgePurchase(String purchaseToken, final boolean isForPlayPass) {

        // The first call creates the set, so there is nothing to check against yet.
        if ( mTokensToBeConsumed == null ) {
            mTokensToBeConsumed = new HashSet<>();
        } else if ( mTokensToBeConsumed.contains(purchaseToken)) {
            AppUtils.log( TAG, "acknowledgePurchase: Token was already scheduled to be consumed - skipping...: " + purchaseToken );
            return;
        }

        mTokensToBeConsumed.add( purchaseToken );

        final AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                try {
                    AppUtils.log(TAG, "Purchase acknowledged");

                    // Coins are granted once per acknowledge sent, which the token set limits to
                    // once per token.
                    doAdPurchaseCompleteSoRemoveAds();

                    if ( isForPlayPass ) {
                        AppUtils.log(TAG, "PLAY PASS PURCHASED");
                        AppRMS.setPrefUserIsPlayPassUser(true);
                    }

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        });
    }


    // consumable products, like coins, can be bought again after they are consumed
    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed

        AppUtils.log(TAG, "consumeAsync: called with: " + purchaseToken);


        // Same de-duplication as acknowledgePurchase, on the shared set; a token skipped here
        // earns no coins from this call.
        if ( mTokensToBeConsumed == null ) {
            mTokensToBeConsumed = new HashSet<>();
        } else if ( mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...: " + purchaseToken);
            return;
        }
        mTokensToBeConsumed.add( purchaseToken );


        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    AppUtils.log( TAG, "onConsumeResponse: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                    AppUtils.log( TAG, "onConsumeResponse: purchaseToken: " + purchaseToken);
                    // The listener's purchaseToken parameter hides the outer one; the SKU comes
                    // from the mapping stored by handlePurchase, and trim drops surrounding
                    // whitespace.
                    String sku = purchasedStuffHash.get(purchaseToken);
                    if ( sku != null ) sku = sku.trim();
                    awardUserCoinsForSku(sku);

            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                billingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }




    /**
     * When connected, the request runs now on the caller's thread; otherwise a new connection is
     * started with the request queued, and it runs only if that setup succeeds. Each call made
     * while disconnected starts its own connection attempt.
     */
    private void executeServiceRequest(final Runnable executeOnSuccess) {
        try {
            if (mIsServiceConnected) {
                executeOnSuccess.run();
            } else {
                // If billing service was disconnected, we try to reconnect 1 time
                startServiceConnection(executeOnSuccess);
            }
        } catch ( Exception e ) { e.printStackTrace(); }
    }

    /**
     * Asks for owned in-app purchases; the answer is handled in onQueryPurchasesFinished. Runs
     * after every successful setup.
     */
    public void queryPurchases() {
        try {
            AppUtils.log( TAG, "queryPurchases...");
            executeServiceRequest(new Runnable() {
                @Override
                public void run() {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult queryPurchasesResult, List<Purchase> purchasesList) {
                            onQueryPurchasesFinished(queryPurchasesResult, purchasesList);
                        }
                    });


                }
            });
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * Brings the AppRMS prefs in line with what the store reports as owned. The null check covers
     * a client already released by destroy, and a bad result code leaves all prefs untouched.
     */
    private void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> purchases) {
        try {
            AppUtils.log(TAG, "onQueryPurchasesFinished...");

            // Have we been disposed of in the meantime? If so, or bad result code, then quit
            if (billingClient == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                AppUtils.log(TAG, "Billing client was null or result code (" + billingResult.getResponseCode() + ") was bad - quitting");
                return;
            }

            // Update the UI and purchases inventory with new list of purchases
            AppUtils.log(TAG, "Query inventory was successful.");

            // With nothing owned, both the ads-removed and play-pass prefs are cleared, so flags
            // left from a purchase no longer owned are reset.
            if (purchases == null || purchases.size() == 0) {
                AppUtils.log(TAG, "onQueryPurchasesFinished: no purchases returned...");

                if (AppRMS.getUserHasRemovedAds()) {
                    AppUtils.log(TAG, "onQueryPurchasesFinished: Resetting ads purchase...now showing ads!!!!");
                    AppRMS.setPrefAdsRemoved(false);
                } else {
                    AppUtils.log(TAG, "onQueryPurchasesFinished: showing ads");
                }

                if (AppRMS.getPrefUserIsPlayPassUser()) {
                    AppRMS.setPrefUserIsPlayPassUser(false);
                }

                return;
            }

            // Look through all the purchases made by user for each one that matches something we sell (review SKUs above)
            boolean foundARemoveAdsOrPlayPassUserPurchase = false;
            // Each owned purchase goes through handlePurchase, so coin purchases not yet consumed
            // are consumed and awarded here as well; the flag is set if any call returns true.
            for (Purchase purchase : purchases) {
                if (handlePurchase(purchase)) {
                    foundARemoveAdsOrPlayPassUserPurchase = true; //there is a remove ads purchase
                }
            }

            AppUtils.log(TAG, "onQueryPurchasesFinished: foundARemoveAdsOrPlayPassUserPurchase is " + foundARemoveAdsOrPlayPassUserPurchase);

            // If no remove-ads or play-pass purchase was handled, including when such a purchase
            // is still pending, both prefs are cleared; otherwise ads stay removed, and
            // handlePurchase has already set the play-pass pref for a play-pass purchase.
            if ( ! foundARemoveAdsOrPlayPassUserPurchase) {

                if (AppRMS.getUserHasRemovedAds()) {
                    AppRMS.setPrefAdsRemoved(false);
                }

                if (AppRMS.getPrefUserIsPlayPassUser()) {
                    AppRMS.setPrefUserIsPlayPassUser(false);
                }
            } else {
                AppUtils.log( TAG, "onQueryPurchasesFinished: there is a removeads purchase, so don't show ads" );
                AppRMS.setPrefAdsRemoved(true);
            }

            AppUtils.log(TAG, "onQueryPurchasesFinished: leaving!");
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }



    /**
     * Ends the connection and drops the client only when it reports ready; a client that is not
     * ready keeps its reference.
     */
    public void destroy() {
        try {
            AppUtils.log(TAG, "AppGoo: Destroying the manager.");

            if (billingClient != null && billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }





    /**
     * The field is always updated; the lobby is told only when the screen manager and lobby
     * fragment both exist.
     */
    public void setSignedInFlag( boolean signedIn ) {
        try {
            signedInToGoogleServices = signedIn;
            if ( mainActivity.screenManager != null  && mainActivity.screenManager.getFragmentLobby() != null ) {
                mainActivity.screenManager.getFragmentLobby().setGoogleSignInState(signedIn);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the library's cached last account rather than the field, so it can be true before
     * onSignIn has run.
     */
    public boolean getIsSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(mainActivity) != null;
    }


    /**
     * If the cached account already holds the games scopes, it is reused without a silent sign-in
     * request; otherwise a silent sign-in runs, success goes to onSignIn and failure clears the
     * signed-in state.
     */
    public void signInSilently() {
        try {
            AppUtils.log( TAG, "signInSilently...");
            GoogleSignInOptions signInOption =
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(mainActivity);
            if (!GoogleSignIn.hasPermissions(
                    signedInAccount,
                    signInOption.getScopeArray())) {

                AppUtils.log( TAG, "signInSilently: attempting sign in...");
                GoogleSignInClient signInClient =
                        GoogleSignIn.getClient(mainActivity, signInOption);
                signInClient.silentSignIn().addOnCompleteListener(
                        mainActivity,
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task) {
                                try {
                                    if (task.isSuccessful()) {
                                        AppUtils.log(TAG, "signInSilently: successful sign in!");
                                        mGoogleSignInAccount = task.getResult();
                                        onSignIn();
                                    } else {
                                        // Player will need to sign-in explicitly using via UI
                                        AppUtils.log(TAG, "signInSilently: sign in failed!!");
                                        setSignedInFlag(false);
                                    }
                                } catch ( Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                AppUtils.log( TAG, "signInSilently: already signed in");
                mGoogleSignInAccount = signedInAccount;
                onSignIn();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


    /**
     * Always requests a silent sign-in without checking the cached account first; success and
     * failure are handled as in signInSilently.
     */
    public void signInSilentlyOLD() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(mainActivity,
                gso);
        signInClient.silentSignIn().addOnCompleteListener(mainActivity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        try {
                            if (task.isSuccessful()) {
                                mGoogleSignInAccount = task.getResult();
                                onSignIn();
                            } else {
                                // Player will need to sign-in explicitly using via UI
                                setSignedInFlag(false);
                            }
                        } catch ( Exception e ) { e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stores the account from an interactive sign-in result, then runs the shared post-sign-in
     * steps.
     */
    public void onSignInSuccess(GoogleSignInResult result) {
        try {
            mGoogleSignInAccount = result.getSignInAccount();

            onSignIn();

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Needs mGoogleSignInAccount set first; each caller here sets it before calling. Popups attach
     * to the activity's content view, then the flag is set and achievements earned while signed
     * out are reported.
     */
    public void onSignIn() {
        try {

            Games.getGamesClient(mainActivity, mGoogleSignInAccount)
                    .setViewForPopups(mainActivity.findViewById(android.R.id.content));

            setSignedInFlag(true);

            //report any achievements that player may have earned while not logged in
            mainActivity.achieve.reportUnreportedAchievementsIfSignedIn();

        } catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * Returns null when no account is stored or reading the name throws.
     */
    public String getGooglePlayDisplayName() {
        try {
            if ( mGoogleSignInAccount != null ) return mGoogleSignInAccount.getDisplayName();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the signed-in state and shows the status message, falling back to the
     * signin_other_error string when the message is null or empty.
     */
    public void onSignInFailure(GoogleSignInResult result) {
        try {
            setSignedInFlag(false);

            String message = result.getStatus().getStatusMessage();
            if (message == null || message.isEmpty()) {
                message = mainActivity.getString(R.string.signin_other_error);
            }

            new AlertDialog.Builder(mainActivity).setMessage(message)
                    .setNeutralButton(android.R.string.ok, null).show();

            return;
        } catch ( Exception e ) { e.printStackTrace(); }
    }
    /**
     * Starts the interactive sign-in screen; its result comes back to the activity's
     * onActivityResult under RC_SIGN_IN.
     */
    public void signIn() {
        try {

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .build();

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso);

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();

            mainActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }


    /**
     * The flag is cleared in onComplete, which the Tasks API calls whether sign-out succeeded or
     * failed.
     */
    public void signOut() {
        try {
            GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
            GoogleSignInClient signInClient =
                    GoogleSignIn.getClient(mainActivity, gso);

            signInClient.signOut().addOnCompleteListener(mainActivity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            setSignedInFlag(false);
                        }
                    });
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }


}
