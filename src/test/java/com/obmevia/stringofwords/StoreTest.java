/*
 * Checks the coin store opened from the lobby coin button. Without PlayStore.install no purchase
 * completes. Once it is installed, the consumed, acknowledged and owned lists show how each
 * purchase was settled. Coin purchases are consumed and remove-ads purchases acknowledged.
 * Querying purchases restores or revokes the pass and remove-ads states according to what is
 * owned.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Test
    public void storeOpensFromTheCoinButtonAndNothingIsBoughtWithoutAPlayStore() {
        MainActivity a = Play.start();
        Play.click(a.findViewById(R.id.coin_launch_store));
        assertEquals(ScreenManager.SCREEN.STORE, a.appFragment.currentScreen);
        Dialog store = ShadowDialog.getLatestDialog();
        assertEquals("250 coins", ((TextView) store.findViewById(R.id.storeBuySmallTV)).getText().toString());
        Play.click(store.findViewById(R.id.storeBuySmall));
        // With no store installed, tapping a pack closes the store and the count stays at the
        // starting 300.
        assertFalse(store.isShowing());
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
        assertEquals(300, AppRMS.getNumCoins());
    }

    @Test
    public void playPassPlayersGetCoinsFromTheCoinButton() {
        MainActivity a = Play.start();
        AppRMS.setPrefUserIsPlayPassUser(true);
        Play.click(a.findViewById(R.id.coin_launch_store));
        // A pass user tapping the coin button gets 500 coins (300 to 800) and stays in the lobby
        // instead of seeing the store.
        assertEquals(800, AppRMS.getNumCoins());
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
    }

    @Test
    public void boughtCoinsAreConsumedAndAwarded() {
        MainActivity a = Play.start();
        PlayStore store = PlayStore.install(a);
        Play.click(a.findViewById(R.id.coin_launch_store));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("$1.99", ((TextView) dialog.findViewById(R.id.storePriceMediumTV)).getText().toString());
        Play.click(dialog.findViewById(R.id.storeBuyMedium));
        // Coin packs are consumed by their purchase token so they can be bought again.
        assertEquals("token-coins_2", store.consumed.get(0));
        assertEquals(300 + AppGoo.NUM_COINS_IN_MEDIUM_PURCHASE, AppRMS.getNumCoins());
        // The toast expects 550, the amount of the medium pack.
        assertEquals("550 coins added!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boughtRemoveAdsIsAcknowledgedRemovesAdsAndAwardsCoins() {
        MainActivity a = Play.start();
        PlayStore store = PlayStore.install(a);
        Play.click(a.findViewById(R.id.coin_launch_store));
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.storeRemoveAdsRL));
        assertEquals("token-removeads1", store.acknowledged.get(0));
        // Remove-ads is acknowledged, not consumed.
        assertTrue(store.consumed.isEmpty());
        assertTrue(AppRMS.getUserHasRemovedAds());
        assertEquals(300 + AppGoo.NUM_COINS_IN_REMOVE_ADS_PURCHASE, AppRMS.getNumCoins());
    }

    @Test
    public void ownedPurchasesAreRestoredAndMissingOnesRevokedWhenQueried() throws Exception {
        MainActivity a = Play.start();
        PlayStore store = PlayStore.install(a);
        // The second argument is the purchase token, as the later check on "old" shows.
        store.owned.add(PlayStore.purchase("removeadspass", "pass", true));
        a.appGoo.queryPurchases();
        assertTrue(AppRMS.getPrefUserIsPlayPassUser());
        assertTrue(AppRMS.getUserHasRemovedAds());
        // Restoring the pass acknowledges nothing.
        assertTrue(store.acknowledged.isEmpty());

        store.owned.clear();
        store.owned.add(PlayStore.purchase("coins_1", "old", true));
        a.appGoo.queryPurchases();
        assertFalse(AppRMS.getPrefUserIsPlayPassUser());
        // The owned list no longer has the pass, so both the pass and remove-ads states are
        // revoked.
        assertFalse(AppRMS.getUserHasRemovedAds());
        assertEquals("old", store.consumed.get(0));

        AppRMS.setPrefAdsRemoved(true);
        store.owned.clear();
        a.appGoo.queryPurchases();
        // A remove-ads flag set locally is cleared when no purchase backs it.
        assertFalse(AppRMS.getUserHasRemovedAds());
    }
}
