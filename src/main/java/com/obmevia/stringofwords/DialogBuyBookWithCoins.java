/*
 * Shows a cancelable store dialog that offers to unlock one book for a fixed coin price, with the
 * title, description and button text picked by the book offset passed to showScreen. Tapping the
 * buy area checks the coin balance: with enough coins it opens a purchase confirmation whose OK
 * callback unlocks the book through the lobby fragment, and otherwise it shows a not-enough-coins
 * message. Either way the store dialog is then dismissed. Every dismiss or cancel of the store
 * dialog sends the screen manager back to the lobby.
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

public class DialogBuyBookWithCoins implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    // number of coins needed to unlock a book
    public static final int NUM_COINS_TO_UNLOCK_BOOK = 250;
    /**
     * Offset of the book on offer. showScreen overwrites it, and the confirmation's OK callback
     * reads it only when OK is pressed, so a later showScreen call changes which book that pending
     * callback unlocks.
     */
    public int bookNumToBuy = 1;

    /**
     * Host activity that supplies strings, the layout inflater, the screen manager and the
     * tracker.
     */
    private MainActivity mainActivity;

    // the buy book screen (as a modal dialog)
    private AlertDialog dialogStore;
    /**
     * Inflated store layout, replaced on each showScreen call.
     */
    private View viewStore;

    ///////////////////////////////////////////////////////////////////////////////
    //
    // The constructor
    //
    ///////////////////////////////////////////////////////////////////////////////
    public DialogBuyBookWithCoins(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Show the screen
    //      pass which book (bookNumToBuy index)
    //
    ///////////////////////////////////////////////////////////////////////////////
    public void showScreen(int bookOffset) {

        // remember it
        bookNumToBuy = bookOffset;

        // alert dialog builder
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();

        // they can cancel the dialog
        alertDialog.setCancelable(true);

        // get the store view and set to our dialog
        viewStore = inflater.inflate(R.layout.dialog_buy_book, null);

        // The layout's text views are looked up by id, and none of these lookups is null-checked.
        TextView tv = viewStore.findViewById(R.id.bookNameTV);
        tv.setTypeface(AppG.tfUI);

        // Offsets 1 to 7 map to books 2 to 8, so offset 1 shows the BOOK_2 name. Any other offset
        // leaves whatever title the layout already holds.
        if (1 == bookOffset) tv.setText(mainActivity.getString(R.string.LOBBY_BOOK_2));
        else if (2 == bookOffset) tv.setText(mainActivity.getString(R.string.LOBBY_BOOK_3));
        else if (3 == bookOffset) tv.setText(mainActivity.getString(R.string.LOBBY_BOOK_4));
        else if (4 == bookOffset) tv.setText(mainActivity.getString(R.string.LOBBY_BOOK_5));
        else if (5 == bookOffset) tv.setText(mainActivity.getString(R.string.LOBBY_BOOK_6));
        else if (6 == bookOffset) tv.setText(mainActivity.getString(R.string.LOBBY_BOOK_7));
        else if (7 == bookOffset) tv.setText(mainActivity.getString(R.string.LOBBY_BOOK_8));

        TextView get50PuzzlesTV = viewStore.findViewById(R.id.get50PuzzlesTV);
        get50PuzzlesTV.setTypeface(AppG.tfUI);

        // Each description format string receives the price. For example, offset 3 formats
        // BUY_BOOK4_EXPLANATION with 250. An offset outside 1 to 7 gives an empty description.
        TextView tvDescr = viewStore.findViewById(R.id.buyBookDescrTV);
        String descrText;
        if (1 == bookOffset) descrText = String.format(mainActivity.getString(R.string.BUY_BOOK2_EXPLANATION), NUM_COINS_TO_UNLOCK_BOOK);
        else if (2 == bookOffset) descrText = String.format(mainActivity.getString(R.string.BUY_BOOK3_EXPLANATION), NUM_COINS_TO_UNLOCK_BOOK);
        else if (3 == bookOffset) descrText = String.format(mainActivity.getString(R.string.BUY_BOOK4_EXPLANATION), NUM_COINS_TO_UNLOCK_BOOK);
        else if (4 == bookOffset) descrText = String.format(mainActivity.getString(R.string.BUY_BOOK5_EXPLANATION), NUM_COINS_TO_UNLOCK_BOOK);
        else if (5 == bookOffset) descrText = String.format(mainActivity.getString(R.string.BUY_BOOK6_EXPLANATION), NUM_COINS_TO_UNLOCK_BOOK);
        else if (6 == bookOffset) descrText = String.format(mainActivity.getString(R.string.BUY_BOOK7_EXPLANATION), NUM_COINS_TO_UNLOCK_BOOK);
        else if (7 == bookOffset) descrText = String.format(mainActivity.getString(R.string.BUY_BOOK8_EXPLANATION), NUM_COINS_TO_UNLOCK_BOOK);
        else descrText = "";

        tvDescr.setText(descrText);
        tvDescr.setTypeface(AppG.tfUI);

        // Same offset-to-book mapping as the title. An unmatched offset leaves the layout's own
        // button text.
        TextView tvCoins = viewStore.findViewById(R.id.buyBook2TV);
        if (1 == bookNumToBuy) tvCoins.setText(mainActivity.getString(R.string.BUY_BOOK2_BUTTON_TEXT));
        else if (2 == bookNumToBuy) tvCoins.setText(mainActivity.getString(R.string.BUY_BOOK3_BUTTON_TEXT));
        else if (3 == bookNumToBuy) tvCoins.setText(mainActivity.getString(R.string.BUY_BOOK4_BUTTON_TEXT));
        else if (4 == bookNumToBuy) tvCoins.setText(mainActivity.getString(R.string.BUY_BOOK5_BUTTON_TEXT));
        else if (5 == bookNumToBuy) tvCoins.setText(mainActivity.getString(R.string.BUY_BOOK6_BUTTON_TEXT));
        else if (6 == bookNumToBuy) tvCoins.setText(mainActivity.getString(R.string.BUY_BOOK7_BUTTON_TEXT));
        else if (7 == bookNumToBuy) tvCoins.setText(mainActivity.getString(R.string.BUY_BOOK8_BUTTON_TEXT));
        tvCoins.setTypeface(AppG.tfUI);

        TextView tvCoinsToUnlock = viewStore.findViewById(R.id.buyBookPriceTV);
        tvCoinsToUnlock.setTypeface(AppG.tfUI);
        // String concatenation turns the price constant into the text "250".
        tvCoinsToUnlock.setText("" + NUM_COINS_TO_UNLOCK_BOOK);

        // unlock book via coins button
        RelativeLayout rl250coins = viewStore.findViewById(R.id.buyBookRL);
        // The balance is read at tap time, not when the dialog opens, so coins earned or spent
        // meanwhile are counted.
        rl250coins.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppSound.play(AppSound.sButtonUI);

                // check if enough coins - YES
                if ( AppRMS.getNumCoins() >= NUM_COINS_TO_UNLOCK_BOOK ) {

                    // ask if sure they want to buy it
                    DialogConfirmPurchase dialog = new DialogConfirmPurchase(mainActivity, NUM_COINS_TO_UNLOCK_BOOK);
                    // The confirmation shows and charges the same NUM_COINS_TO_UNLOCK_BOOK used in
                    // the balance check above.
                    dialog.setOkListener(new DialogOKCancelListener() {
                        @Override
                        public void onDismisListener() {

                            // unlock the book
                            doUnlockBook(bookNumToBuy);

                        }
                    });
                    dialog.showScreen();

                    // NO
                } else {
                    // Reached when the balance is below 250, for example 249 coins.
                    DialogOK dialogNoCoins = new DialogOK(null);
                    dialogNoCoins.showScreen(mainActivity.getString(R.string.NOT_ENOUGH_COINS));
                }

                // done with screen
                if (null != dialogStore) {
                    // Runs after the follow-up dialog is shown. The dismiss fires onDismiss, which
                    // returns the screen manager to the lobby while the confirmation or message
                    // stays on top.
                    dialogStore.dismiss();
                }

            }
        });

        // set the view and show dialog
        alertDialog.setView(viewStore);
        // Stored in the field so the click handler can dismiss it later. The handler null-checks
        // it before doing so.
        dialogStore = alertDialog.create();

        // transparent window so we can see the background
        dialogStore.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // this style has the transition animations
        dialogStore.getWindow().getAttributes().windowAnimations = R.style.MyAnimation_Window;

        // the dialog cancel / dismiss listeners
        dialogStore.setOnCancelListener(this);
        // A cancel by back press or outside touch fires onCancel and then onDismiss, so the lobby
        // request can run twice for one close.
        dialogStore.setOnDismissListener(this);

        dialogStore.show();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // This function performs the unlocking of a book
    //
    ///////////////////////////////////////////////////////////////////////////////
    private void doUnlockBook(int bookOffset) {

        // Unlocking, charging and removing the lock run in that order. An exception stops the
        // remaining steps, is printed, and leaves the earlier steps in effect.
        try {
            // unlock that book
            AppRMS.setBookPurchasedState(bookOffset, true);

            // take away the cost
            mainActivity.screenManager.getFragmentLobby().spendCoinsAndDecrBankDisplay(NUM_COINS_TO_UNLOCK_BOOK, 1000L);

            // remove lock from button
            mainActivity.screenManager.getFragmentLobby().removeLockFromBuyBookButton(bookOffset);

            // report that we unlocked a book
            mainActivity.appTracker.reportUnlockBookWithCoins( (bookOffset + 1) );

        } catch ( Exception e ) {
            // Failures are logged only and are not shown to the player.
            e.printStackTrace();
        }

    }

    // DialogInterface.OnDismissListener
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also runs after the dismiss in the buy click handler, not only when the player closes
        // the store.
        mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
    }

    // DialogInterface.OnCancelListener
    @Override
    public void onCancel(DialogInterface dialog) {
        // Fires for cancels only. The dismiss that follows a cancel also triggers onDismiss.
        mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
    }

}
