/*
 * Shows a popup with a single text field where the user types a code, plus OK and Cancel buttons.
 * showScreen builds the view, wires both buttons and the field, then creates and shows an
 * AlertDialog. The caller registers okListener or cancelListener and, from inside the OK callback,
 * reads the typed text back with getEditTextString. The OK button dismisses the dialog before
 * calling its listener, but the inflated view is still held in viewDialog, so the text can still
 * be read at that point.
 */
package com.obmevia.stringofwords;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogEnterCode implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    /**
     * Enforced by the LengthFilter in showScreen. MIN_CODE_LEN is not checked here; callers check
     * it after OK, e.g. DialogLobbySettings rejects a trimmed code of 2 characters.
     */
    private static final int MAX_CODE_LEN = 20;
    public static final int MIN_CODE_LEN = 3;

    private View viewDialog;
    private AlertDialog dialogMe;

    /**
     * Both listeners are read only at click time, so they can be set before or after showScreen;
     * if left null, the button just closes the dialog. A back press or outside touch never reaches
     * cancelListener, because onCancel is empty.
     */
    private DialogOKCancelListener okListener = null;
    private DialogOKCancelListener cancelListener = null;

    private MainActivity mainActivity;

    //constructor
    public DialogEnterCode(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    //show screen
    public void showScreen() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        builder.setCancelable(true);

        viewDialog = inflater.inflate(R.layout.dialog_enter_code, null);

        //OK
        RelativeLayout buttonOKRL = viewDialog.findViewById(R.id.buttonOKRL);
        buttonOKRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogMe != null) {
                    dialogMe.dismiss();
                }
                if (okListener != null) {
                    okListener.onDismisListener();
                }
            }
        });

        //Cancel
        RelativeLayout buttonCancelRL = viewDialog.findViewById(R.id.buttonCancelRL);
        buttonCancelRL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogMe != null) {
                    // cancel() also dismisses the dialog, so no separate dismiss call is needed.
                    dialogMe.cancel();
                }
                if (cancelListener != null) {
                    cancelListener.onDismisListener();
                }
            }
        });

        //Title
        TextView dialogTitle = viewDialog.findViewById(R.id.dialogTitle);
        dialogTitle.setTypeface(AppG.tfUI);

        //Message
        TextView dialogMsg = viewDialog.findViewById(R.id.dialogMsg);
        dialogMsg.setTypeface(AppG.tfUI);

        //Edit Text for code
        EditText editText = (EditText) (viewDialog.findViewById(R.id.codeEditText));
        // The capital-letters flag only asks the keyboard to capitalize; lowercase text that
        // arrives by other means is not converted.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);//all capital letters

        //listener so when need to filter out input
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try{
                    String text = editText.getText().toString();
                    // Replacing the text re-enters afterTextChanged, but the new text has no
                    // spaces, so the second pass does nothing. Example: typing a space after AB
                    // gives "AB " and becomes "AB", with an error sound and the cursor moved to
                    // position 2, since setText would otherwise leave it at the start.
                    if(text.length() > 0 && text.contains(" ")) {
                        AppSound.play(AppSound.sError);
                        editText.setText(text.replaceAll(" ", ""));
                        editText.setSelection(editText.getText().length());
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        //Max number of characters
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DialogEnterCode.MAX_CODE_LEN)});

        //Create dialog
        builder.setView(viewDialog);
        dialogMe = builder.create();
        Window window = dialogMe.getWindow();
        // A fully transparent background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.MyAnimation_Window;
        // Registers this object's onCancel and onDismiss hooks with the dialog; both are empty in
        // this class.
        dialogMe.setOnCancelListener(this);
        dialogMe.setOnDismissListener(this);
        dialogMe.show();
    }

    public void setOkListener(DialogOKCancelListener listener) {
        this.okListener = listener;
    }

    public void setCancelListener(DialogOKCancelListener listener) {
        this.cancelListener = listener;
    }

    //get String supplied by user
    public String getEditTextString() {
        // Before showScreen, viewDialog is null and the resulting exception is caught, so the
        // method returns null; callers must treat null as no code.
        try {
            return ((EditText) (viewDialog.findViewById(R.id.codeEditText))).getText().toString();
        }catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void onDismiss(DialogInterface dialog) { }

    public void onCancel(DialogInterface dialog) { }
}
