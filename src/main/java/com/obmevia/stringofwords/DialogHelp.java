/*
 * Shows the help text in a cancelable popup with one OK button, and sends the app back to the
 * lobby screen when the popup closes. showScreen inflates the layout, styles it, creates the
 * AlertDialog and registers this object for its close events. Whether the popup is closed by OK, a
 * back press or an outside touch, onDismiss or onCancel hands control to ScreenManager to show
 * LOBBY.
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

public class DialogHelp implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    private View viewHelp;
    private AlertDialog dialogHelp;

    private MainActivity mainActivity;

    //constructor
    public DialogHelp(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    //show screen
    public void showScreen() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        builder.setCancelable(true);

        viewHelp = inflater.inflate(R.layout.dialog_help, null);

        //OK Button
        Button button = viewHelp.findViewById(R.id.dialogHelpOK);
        button.setTypeface(AppG.tfUI);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogHelp != null) {
                    // dismiss() leads to onDismiss below, which performs the switch back to the
                    // lobby.
                    dialogHelp.dismiss();
                }
            }
        });

        //set up help string
        TextView dialogHelpText = viewHelp.findViewById(R.id.dialogHelpText);
        dialogHelpText.setTypeface(AppG.tfUI);

        //Create dialog
        builder.setView(viewHelp);
        dialogHelp = builder.create();
        Window window = dialogHelp.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.MyAnimation_Window;
        dialogHelp.setOnCancelListener(this);
        dialogHelp.setOnDismissListener(this);
        dialogHelp.show();
    }

    public void onDismiss(DialogInterface dialog) {
        mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
    }

    /**
     * In the Android dialog lifecycle a cancel is followed by a dismiss, so after a back press or
     * outside touch both hooks request LOBBY.
     */
    public void onCancel(DialogInterface dialog) {
        mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
    }
}
