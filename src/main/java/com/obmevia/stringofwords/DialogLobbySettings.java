/*
 * Builds the lobby settings popup: a sound toggle, rate, contact and help buttons, an optional
 * privacy-form button, the app version, and links to the privacy policy and terms. Each action
 * button plays the UI click, dismisses the popup and then starts its action. Any close, by a
 * button or otherwise, routes through onDismiss or onCancel back to the LOBBY screen. Tapping the
 * logo opens DialogEnterCode through showEnterCodeDialog, which throttles and caps attempts with
 * two counters kept on this instance. On OK it checks the code's length and then asks AppDB for a
 * reward document.
 */
package com.obmevia.stringofwords;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogLobbySettings implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    private View viewSettings;
    private AlertDialog dialogLobbySettings;
    private MainActivity mainActivity;

    //Variables help detect presses when app asks user for a code
    private long timeCodeDialogLastShown = 0; //when the code dialog was last shown
    /**
     * Counts launches, not valid codes. It is checked before it is incremented, so at most six
     * code dialogs open for the life of this object.
     */
    private int numTimesCodeDialogLaunched = 0;

    //constructor
    public DialogLobbySettings(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    //Show this screen
    public void showScreen() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        builder.setCancelable(true);

        viewSettings = inflater.inflate(R.layout.dialog_lobby_settings, null);

        //activate popup for code entry
        ImageView logo = viewSettings.findViewById(R.id.aboutLogo);
        logo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The logo tap makes no sound by itself; showEnterCodeDialog plays the click only
                // when it actually opens the code dialog.
                showEnterCodeDialog();
            }
        });

        //sounds effect on/off button
        Button buttonSound = viewSettings.findViewById(R.id.lobbySettingsSound);
        buttonSound.setTypeface(AppG.tfUI);
        //set correct displayed string
        if (AppRMS.getAreSoundEffectsEnabled()) {
            buttonSound.setText(mainActivity.getString(R.string.SOUND_ON));
        } else {
            buttonSound.setText(mainActivity.getString(R.string.SOUND_OFF));
        }

        buttonSound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogLobbySettings != null) {
                    dialogLobbySettings.dismiss(); //dismiss this screen
                }
                //toggle on/off
                AppRMS.setSoundEffectsEnabled(!AppRMS.getAreSoundEffectsEnabled());
            }
        });

        //rate us
        Button buttonRateUs = viewSettings.findViewById(R.id.lobbySettingsRateUs);
        buttonRateUs.setTypeface(AppG.tfUI);
        buttonRateUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogLobbySettings != null) {
                    dialogLobbySettings.dismiss();
                }
                AppUtils.launchPlayStore();
            }
        });

        //email us
        Button buttonContactUs = viewSettings.findViewById(R.id.lobbySettingsContactUs);
        buttonContactUs.setTypeface(AppG.tfUI);
        buttonContactUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogLobbySettings != null) {
                    dialogLobbySettings.dismiss();
                }
                AppUtils.launchEMAIL();
            }
        });

        //help button
        Button buttonHelp = viewSettings.findViewById(R.id.lobbySettingsHelp);
        buttonHelp.setTypeface(AppG.tfUI);
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogLobbySettings != null) {
                    dialogLobbySettings.dismiss();
                }
                launchHelp();
            }
        });

        //GDPR privacy form button - show only if required
        Button buttonGDPRPrivacy = viewSettings.findViewById(R.id.lobbySettingsGDPRPrivacy);
        // When the form is not required, the button is hidden and gets no click listener.
        if(AppRMS.getIsPrivacyFormButtonRequired()) {
            buttonGDPRPrivacy.setVisibility(View.VISIBLE);
            buttonGDPRPrivacy.setTypeface(AppG.tfUI);
            buttonGDPRPrivacy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppSound.play(AppSound.sButtonUI);
                    if (dialogLobbySettings != null) {
                        dialogLobbySettings.dismiss();
                    }
                    mainActivity.appGDPR.launchGDPRPrivacyForm();
                }
            });
        } else {
            buttonGDPRPrivacy.setVisibility(View.GONE);
        }

        //set version number
        final TextView aboutTV  = viewSettings.findViewById(R.id.aboutTV);
        aboutTV.setTypeface(AppG.tfUI);
        // Falls back to an empty label if the package lookup throws.
        String version = "";
        try {
            PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) { } //ignored
        aboutTV.setText(version);

        //set copyright info
        final TextView copyrightTV = viewSettings.findViewById(R.id.copyrightTV);
        copyrightTV.setTypeface(AppG.tfUI);

        //email address text
        final TextView emailTV = viewSettings.findViewById(R.id.emailTV);
        emailTV.setTypeface(AppG.tfUI);

        //privacy button
        final TextView privacyTV = viewSettings.findViewById(R.id.privacyTV);
        privacyTV.setTypeface(AppG.tfUI);
        privacyTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogLobbySettings != null) {
                    dialogLobbySettings.dismiss();
                }
                AppUtils.launchPrivacyPolicyIntent();
            }
        });

        //terms button
        final TextView termsTV = viewSettings.findViewById(R.id.termsTV);
        termsTV.setTypeface(AppG.tfUI);
        termsTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppSound.play(AppSound.sButtonUI);
                if (dialogLobbySettings != null) {
                    dialogLobbySettings.dismiss();
                }
                AppUtils.launchTermsOfUseIntent();
            }
        });

        //Create dialog
        builder.setView(viewSettings);
        dialogLobbySettings = builder.create();
        Window window = dialogLobbySettings.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.MyAnimation_Window;
        dialogLobbySettings.setOnCancelListener(this);
        dialogLobbySettings.setOnDismissListener(this);
        dialogLobbySettings.show();
    }

    /**
     * Every path that closes the popup ends here, including the button handlers' dismiss calls,
     * and returns to the lobby.
     */
    public void onDismiss(DialogInterface dialog) {
        mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
    }

    public void onCancel(DialogInterface dialog) {
        mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
    }

    //launch help screen
    private void launchHelp() {
        // Exceptions from the screen switch are printed and not rethrown.
        try {
            AppSound.play(AppSound.sButtonUI);
            mainActivity.screenManager.showScreen(ScreenManager.SCREEN.HELP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showEnterCodeDialog() {

        //handle rare case where quickly hit icon
        final long MILLI_SEC_GAP = 10000;
        long nowMilli = System.currentTimeMillis();
        if(timeCodeDialogLastShown + MILLI_SEC_GAP > nowMilli) {
            return; //not long enough since last dialog shown
        }

        //put limit on number of times a user can try to enter a code
        if(numTimesCodeDialogLaunched > 5) {
            return;
        }
        numTimesCodeDialogLaunched++;

        // Recorded only for launches that pass both checks, so ignored taps do not extend the
        // wait.
        timeCodeDialogLastShown = nowMilli; //remember when it was shown
        AppSound.play(AppSound.sButtonUI);

        final DialogEnterCode dialogEnterCode = new DialogEnterCode(mainActivity);
        // Only an OK listener is set, so Cancel just closes the code dialog. This listener runs
        // after the code dialog is dismissed, but that object still holds its view, so the typed
        // text can be read.
        dialogEnterCode.setOkListener(new DialogOKCancelListener() {
            @Override
            public void onDismisListener() {

                String s = dialogEnterCode.getEditTextString();
                // The trimmed length decides. Null, empty or blank input gives No code entered;
                // e.g. AB (2 < MIN_CODE_LEN of 3) gives Wrong code. Both cases show an OK-only
                // message and stop.
                if(s == null || s.trim().length() == 0) {
                    DialogOKCancel dialogOKCancel = new DialogOKCancel(mainActivity, "Fail", "No code entered", DialogOKCancel.DIALOG_TYPE.OK_CANCEL);
                    dialogOKCancel.hideCancelButton();
                    dialogOKCancel.showScreen();
                    return;
                } else if(s.trim().length() < DialogEnterCode.MIN_CODE_LEN) {
                    DialogOKCancel dialogOKCancel = new DialogOKCancel(mainActivity, "Fail", "Wrong code", DialogOKCancel.DIALOG_TYPE.OK_CANCEL);
                    dialogOKCancel.hideCancelButton();
                    dialogOKCancel.showScreen();
                    return;
                }
                //code looks good check for any bonus code rewards
                AppDB db = new AppDB(mainActivity);
                db.getRewardDocument(s);
            }
        });
        dialogEnterCode.showScreen();
    }
}
