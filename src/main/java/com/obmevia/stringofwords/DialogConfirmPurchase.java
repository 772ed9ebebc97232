package com.obmevia.stringofwords;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Yes/No dialog that shows a coin price and the current balance. It spends nothing itself; the
 * caller does that through okListener.
 */
public class DialogConfirmPurchase implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    private MainActivity mainActivity;

    // the purchase confirmation (as a modal dialog)
    private AlertDialog dialogOKCancel;
    private View viewDialog;

    /**
     * This amount is only displayed, never used in a calculation here.
     */
    private int purchaseAmount;

    // optional listeners for caller
    private DialogOKCancelListener okListener = null;
    /**
     * Listeners are read at click time, so they can be set before or after showScreen. When a
     * listener is null, its button only closes the dialog.
     */
    private DialogOKCancelListener cancelListener = null;

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ///////////////////////////////////////////////////////////////////////////////
    public DialogConfirmPurchase(MainActivity mainActivity, int coins) {
        this.mainActivity = mainActivity;

        // amount we are buying
        purchaseAmount = coins;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Show the screen
    //
    ///////////////////////////////////////////////////////////////////////////////
    public void showScreen() {

        // alert dialog builder
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();

        // they can cancel the dialog
        alertDialog.setCancelable(true);

        // get the confirmation view and set to our dialog
        viewDialog = inflater.inflate(R.layout.dialog_confirm_purchase, null);

        // confirm purchase button
        TextView tvConf = viewDialog.findViewById(R.id.confirmAmountTV);
        tvConf.setTypeface(AppG.tfUI);
        RelativeLayout rlConf = viewDialog.findViewById(R.id.confirmButtonRL);

        // listener for clicking the Yes button
        rlConf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is closed before the caller's listener runs, so the listener can open
                // a new dialog with this one already gone.
                AppSound.play(AppSound.sButtonUI);

                // done with screen
                if (null != dialogOKCancel) {
                    dialogOKCancel.dismiss();
                }

                // send event to caller
                if ( null != okListener ) okListener.onDismisListener();

            }
        });
        tvConf.setText("" + purchaseAmount);

        // cancel purchase button
        RelativeLayout rlCancel = viewDialog.findViewById(R.id.cancelButtonRL);
        rlCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // cancel() fires onCancel and then onDismiss, while the Yes button's dismiss()
                // fires only onDismiss. A back press or outside tap also cancels, but it does not
                // call cancelListener.
                AppSound.play(AppSound.sButtonUI);

                // done with screen
                if (null != dialogOKCancel) {
                    dialogOKCancel.cancel();
                }

                // send event to caller
                if ( null != cancelListener ) cancelListener.onDismisListener();

            }

        });

        TextView tvCancel = viewDialog.findViewById(R.id.confirmCancelTV);
        tvCancel.setTypeface(AppG.tfUI);

        TextView tvTitle = viewDialog.findViewById(R.id.confirmTitle);
        tvTitle.setTypeface(AppG.tfUI);

        TextView tvMsg = viewDialog.findViewById(R.id.confirmMsg);
        tvMsg.setTypeface(AppG.tfUI);

        TextView tvYouHave = viewDialog.findViewById(R.id.youHave);
        tvYouHave.setTypeface(AppG.tfUI);

        TextView tvBankTV = viewDialog.findViewById(R.id.bankTV);
        tvBankTV.setTypeface(AppG.tfUI);
        // This is the balance read when the dialog opens. It is not refreshed if the balance
        // changes while the dialog is shown.
        tvBankTV.setText("" + AppRMS.getNumCoins());

        // set the view and show dialog
        alertDialog.setView(viewDialog);
        dialogOKCancel = alertDialog.create();

        // transparent window so we can see the background
        dialogOKCancel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // this style has the transition animations
        dialogOKCancel.getWindow().getAttributes().windowAnimations = R.style.MyAnimation_Window;

        // the dialog cancel / dismiss listeners
        dialogOKCancel.setOnCancelListener(this);
        // Both handlers are empty, so the caller is reached only through okListener and
        // cancelListener.
        dialogOKCancel.setOnDismissListener(this);

        dialogOKCancel.show();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Set our callback to caller
    //
    ///////////////////////////////////////////////////////////////////////////////
    public void setOkListener( DialogOKCancelListener listener ) {
        okListener = listener;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Set our callback to caller
    //
    ///////////////////////////////////////////////////////////////////////////////
    public void setCancelListener( DialogOKCancelListener listener ) {
        cancelListener = listener;
    }


    // DialogInterface.OnDismissListener
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    // DialogInterface.OnCancelListener
    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
