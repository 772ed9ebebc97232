/*
 * Shows a titled two-button confirmation popup whose button labels come from the chosen
 * DIALOG_TYPE. The constructor fixes the title, message and labels. hideCancelButton and
 * setCancelable only change fields that showScreen reads, so they must be called before showScreen
 * to have any effect. The left button dismisses and then runs okListener, and the right button
 * cancels and then runs cancelListener; closing by back press or outside touch runs neither, since
 * onCancel and onDismiss are empty.
 */
package com.obmevia.stringofwords;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogOKCancel implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    /**
     * Each constant picks the left and right labels in the constructor; e.g. SURE_NO gives the
     * SURE_BANG and NO_THANKS strings.
     */
    public enum DIALOG_TYPE {
        OK_CANCEL, YES_NO, SURE_NO, FEEDBACK_NO
    }

    private View viewDialog;
    private AlertDialog dialogOKCancel;

    private DialogOKCancelListener okListener = null;
    private DialogOKCancelListener cancelListener = null;

    private MainActivity mainActivity;
    private String titleStr;
    private String msgStr;
    private boolean cancelButtonHidden = false;
    /**
     * Passed to the builder; false blocks back press and outside touch, leaving the buttons as the
     * only way to close.
     */
    private boolean cancelableFlag = true;
    private String leftButtonStr;
    private String rightButtonStr;
    private DIALOG_TYPE dialogType = DIALOG_TYPE.OK_CANCEL;

    //constructor
    public DialogOKCancel(MainActivity mainActivity, String titleStr, String msgStr, DIALOG_TYPE dialogType) {
        this.mainActivity = mainActivity;
        this.titleStr = titleStr;
        this.msgStr = msgStr;
        this.dialogType = dialogType;

        //set button text string
        switch(dialogType) {
            case YES_NO:
                leftButtonStr = this.mainActivity.getString(R.string.YES);
                rightButtonStr = this.mainActivity.getString(R.string.NO);
                break;
            case OK_CANCEL:
                leftButtonStr = this.mainActivity.getString(R.string.OK);
                rightButtonStr = this.mainActivity.getString(R.string.CANCEL);
                break;
            case SURE_NO:
                leftButtonStr = this.mainActivity.getString(R.string.SURE_BANG);
                rightButtonStr = this.mainActivity.getString(R.string.NO_THANKS);
                break;
            case FEEDBACK_NO:
                leftButtonStr = this.mainActivity.getString(R.string.SEND_FEEDBACK);
                rightButtonStr = this.mainActivity.getString(R.string.NO_THANKS);
                break;
        }
    }

    //show screen
    public void showScreen() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        builder.setCancelable(cancelableFlag); //modal likely depending on use

        viewDialog = inflater.inflate(R.layout.dialog_ok_cancel, null);

        //Title
        TextView dialogTitle = viewDialog.findViewById(R.id.dialogTitle);
        dialogTitle.setTypeface(AppG.tfUI);
        dialogTitle.setText(this.titleStr);

        //Message
        TextView dialogMsg = viewDialog.findViewById(R.id.dialogMsg);
        dialogMsg.setTypeface(AppG.tfUI);
        dialogMsg.setText(this.msgStr);

        //OK Button
        TextView buttonOKTV = viewDialog.findViewById(R.id.buttonOKTV);
        buttonOKTV.setTypeface(AppG.tfUI);
        buttonOKTV.setText(leftButtonStr);

        RelativeLayout buttonOKRL = viewDialog.findViewById(R.id.buttonOKRL);
        buttonOKRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogOKCancel != null) {
                    dialogOKCancel.dismiss();
                }
                if (okListener != null) {
                    okListener.onDismisListener();
                }
            }
        });

        //Cancel/No Button
        TextView buttonCancelTV = viewDialog.findViewById(R.id.buttonCancelTV);
        buttonCancelTV.setTypeface(AppG.tfUI);
        buttonCancelTV.setText(rightButtonStr);

        RelativeLayout buttonCancelRL = viewDialog.findViewById(R.id.buttonCancelRL);
        // When hidden, the view is GONE and has no click listener, so OK is the only button;
        // DialogLobbySettings uses this for its error messages.
        if (cancelButtonHidden) {
            buttonCancelRL.setVisibility(View.GONE);
        } else {
            buttonCancelRL.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppSound.play(AppSound.sButtonUI);
                    if (dialogOKCancel != null) {
                        // cancel() also dismisses the dialog. cancelListener is then called
                        // directly, since the empty onCancel does not forward anything.
                        dialogOKCancel.cancel();
                    }
                    if (cancelListener != null) {
                        cancelListener.onDismisListener();
                    }
                }
            });
        }
        //Create dialog
        builder.setView(viewDialog);
        dialogOKCancel = builder.create();
        Window window = dialogOKCancel.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.MyAnimation_Window;
        dialogOKCancel.setOnCancelListener(this);
        dialogOKCancel.setOnDismissListener(this);
        dialogOKCancel.show();
    }

    /**
     * Only sets a flag, which takes effect at the next showScreen.
     */
    public void hideCancelButton() {
        try {
            cancelButtonHidden = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //set modal dialog or not
    public void setCancelable(boolean flag) {
        this.cancelableFlag = flag;
    }

    public void setOkListener(DialogOKCancelListener listener) {
        this.okListener = listener;
    }

    public void setCancelListener(DialogOKCancelListener listener) {
        this.cancelListener = listener;
    }

    public void onDismiss(DialogInterface dialog) {
    }

    public void onCancel(DialogInterface dialog) {
    }
}
