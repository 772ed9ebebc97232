/*
 * Builds and shows a store dialog with three coin packs and a remove-ads option, each row showing
 * a price taken from mainActivity.appGoo. Tapping a row starts that product's purchase flow and
 * then dismisses the dialog. The class is registered as the dialog's cancel and dismiss listener,
 * so every way of closing it leads back to the lobby screen. Each showScreen call inflates a new
 * view and builds a new dialog, overwriting the stored references.
 */
package com.obmevia.stringofwords;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/*
 *  - The layout for this dialog
 *     dialog_store.xml
 *
 */

public class DialogStore implements DialogInterface.OnDismissListener,
                                    DialogInterface.OnCancelListener {
    private MainActivity mainActivity;

    /**
     * Assigned in showScreen just before show(), so the row click handlers, which can only fire
     * once the dialog is visible, find it set.
     */
    private AlertDialog  dialogStore;
    private View         viewStore;

    //----------------------------------------------
    public DialogStore(MainActivity mainActivity) {
        this.mainActivity   = mainActivity;
    }

    /**
     *  Show store that is used to purchase coins and or remove ads
     */
    public void showScreen() {

        // create a dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();

        // Allow closing this dialog via the back button
        builder.setCancelable(true);

        // Inflated with a null parent because the builder attaches it as the dialog's content
        // later in showScreen.
        viewStore = inflater.inflate(R.layout.dialog_store, null);

        TextView tv = viewStore.findViewById(R.id.storeBuySmallTV);
        tv.setTypeface(AppG.tfUI);
        // The integer is passed through String.format into the localized COINS_BATCH_SMALL text;
        // the medium and large rows below follow the same pattern with their own values.
        tv.setText(String.format(mainActivity.getString(R.string.COINS_BATCH_SMALL),
                250));

        tv = viewStore.findViewById(R.id.storePriceSmallTV);
        tv.setTypeface(AppG.tfUI);
        // Shows whatever price text appGoo returns for the product when the dialog is built; it
        // does not refresh while the dialog is open.
        tv.setText(mainActivity.appGoo.getPrice(AppGoo.PRODUCT.COINS_SMALL));
        RelativeLayout rl = viewStore.findViewById(R.id.storeBuySmall);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                // The purchase flow starts before the dismiss, and that dismiss then triggers
                // onDismiss, which shows the lobby.
                mainActivity.appGoo.startPurchaseFlow(AppGoo.PRODUCT.COINS_SMALL);

                // Dismiss the store
                if (dialogStore != null) {
                    dialogStore.dismiss();
                }
            }
        });

        tv = viewStore.findViewById(R.id.storeBuyMediumTV);
        tv.setTypeface(AppG.tfUI);
        tv.setText(String.format(mainActivity.getString(R.string.COINS_BATCH_MEDIUM),
                550));

        tv = viewStore.findViewById(R.id.storePriceMediumTV);
        tv.setTypeface(AppG.tfUI);
        tv.setText(mainActivity.appGoo.getPrice(AppGoo.PRODUCT.COINS_MEDIUM));
        rl = viewStore.findViewById(R.id.storeBuyMedium);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                mainActivity.appGoo.startPurchaseFlow(AppGoo.PRODUCT.COINS_MEDIUM);

                // Dismiss the store
                if (dialogStore != null) {
                    dialogStore.dismiss();
                }
            }
        });

        tv = viewStore.findViewById(R.id.storeBuyLargeTV);
        tv.setTypeface(AppG.tfUI);
        tv.setText(String.format(mainActivity.getString(R.string.COINS_BATCH_LARGE),
                1250));

        tv = viewStore.findViewById(R.id.storePriceLargeTV);
        tv.setTypeface(AppG.tfUI);
        tv.setText(mainActivity.appGoo.getPrice(AppGoo.PRODUCT.COINS_LARGE));
        rl = viewStore.findViewById(R.id.storeBuyLarge);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                mainActivity.appGoo.startPurchaseFlow(AppGoo.PRODUCT.COINS_LARGE);

                // Dismiss the store
                if (dialogStore != null) {
                    dialogStore.dismiss();
                }
            }
        });

        tv = viewStore.findViewById(R.id.storeRemoveAdsTV);
        tv.setTypeface(AppG.tfUI);
        // The ads-removed flag is read at build time to choose the label; the price area and click
        // handler below read it again on their own.
        if (AppRMS.getUserHasRemovedAds()) {
            tv.setText(mainActivity.getString(R.string.ADS_REMOVED));
        } else {
            tv.setText(String.format(mainActivity.getString(R.string.REMOVE_ADS),
                    250));
        }

        rl = viewStore.findViewById(R.id.storeRemoveAdsSplatAreaRL);
        if (AppRMS.getUserHasRemovedAds()) {
            // When ads are already removed the price area is hidden entirely, so no price is
            // requested for REMOVE_ADS.
            rl.setVisibility(View.GONE);
        } else {
            rl.setVisibility(View.VISIBLE);
            tv = viewStore.findViewById(R.id.storePriceRemoveAdsTV);
            tv.setTypeface(AppG.tfUI);
            tv.setText(mainActivity.appGoo.getPrice(AppGoo.PRODUCT.REMOVE_ADS));
        }
        rl = viewStore.findViewById(R.id.storeRemoveAdsRL);
        // The flag is checked again at tap time, so a purchase completed since the dialog opened
        // is caught. In that case only a toast appears and the store stays open.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (AppRMS.getUserHasRemovedAds()) {
                    AppUtils.showToastMessage(mainActivity.getString(R.string.ADS_ALREADY_REMOVED));
                } else {
                    mainActivity.appGoo.startPurchaseFlow(AppGoo.PRODUCT.REMOVE_ADS);

                    // Dismiss the store
                    if (dialogStore != null) {
                        dialogStore.dismiss();
                    }
                }
            }
        });

        tv = viewStore.findViewById(R.id.storeTagLine);
        tv.setTypeface(AppG.tfUI);

        // set the inflated view to the dialog
        builder.setView(viewStore);

        // create the alert dialog
        dialogStore = builder.create();

        // Set transparent background and animations
        dialogStore.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogStore.getWindow().getAttributes().windowAnimations = R.style.MyAnimation_Window;
        // Both listeners are this object. A back-press cancel is followed by a dismiss, so on that
        // path onCancel and onDismiss both run.
        dialogStore.setOnCancelListener(this);
        dialogStore.setOnDismissListener(this);

        // Show the dialog
        dialogStore.show();
    }

    /**
     *  Dialog was cancelled
     * @param dialogInterface The dialog that was cancelled
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Runs when the dialog is cancelled, for example with the back button that
        // setCancelable(true) allows.
        mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
    }

    /**
     *  Dialog was dismissed
     * @param dialogInterface The dialog that was dismissed
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on every close, including the dismiss calls made after a purchase tap, so the lobby
        // is shown whichever row closed the store.
        mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
    }
}
