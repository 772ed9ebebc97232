/*
 * Shows a one-button message popup that reuses the help layout, with the caller's text in place of
 * the help text. It builds its dialog from the static ScreenManager.mainActivity, so that field
 * must be set before showScreen is called. The listener passed to the constructor is invoked from
 * onDismiss, so it fires on every close: OK, back press or outside touch.
 */
package com.obmevia.stringofwords;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogOK implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    private View viewHelp;
    private AlertDialog dialogOK;

    /**
     * May be null; onDismiss then does nothing.
     */
    private DialogOKCancelListener dialogOKCancelListener;

    //constructor
    public DialogOK(DialogOKCancelListener dialogOKCancelListener) {
        this.dialogOKCancelListener = dialogOKCancelListener;
    }

    //show screen
    public void showScreen(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ScreenManager.mainActivity);
        LayoutInflater inflater = ScreenManager.mainActivity.getLayoutInflater();
        builder.setCancelable(true);

        viewHelp = inflater.inflate(R.layout.dialog_help, null);

        //OK Button
        Button button = viewHelp.findViewById(R.id.dialogHelpOK);
        button.setTypeface(AppG.tfUI);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogOK != null) {
                    dialogOK.dismiss();
                }
            }
        });

        //set up help string
        TextView dialogHelpText = viewHelp.findViewById(R.id.dialogHelpText);
        dialogHelpText.setTypeface(AppG.tfUI);
        // msg replaces whatever text the layout gives this view.
        dialogHelpText.setText(msg);

        //Create dialog
        builder.setView(viewHelp);
        dialogOK = builder.create();
        Window window = dialogOK.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.MyAnimation_Window;
        dialogOK.setOnCancelListener(this);
        dialogOK.setOnDismissListener(this);
        dialogOK.show();
    }

    public void onDismiss(DialogInterface dialog) {
        if(dialogOKCancelListener != null) {
            dialogOKCancelListener.onDismisListener();
        }
    }

    /**
     * Nothing to do here: a cancel is followed by a dismiss, so the listener still runs once, from
     * onDismiss.
     */
    public void onCancel(DialogInterface dialog) {

    }
}
