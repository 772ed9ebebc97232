/*
 * Drives the lobby settings dialog through MainActivity and checks what each control does: the
 * sound toggle, the privacy, terms, rating and contact links, the GDPR option, help, and reward
 * codes typed in after tapping the logo. Before each test the reward store is pointed at a fresh
 * temporary copy of stubs/rewards.json, so codes redeemed in one test stay available to the
 * others. Because the code tests read that copy back, they can check both the dialog shown and
 * what was written to the store.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Temporary copy of the reward fixture, which the code tests reread to see what a redemption
     * saved.
     */
    private File store;

    @Before
    public void rewardStore() throws Exception {
        store = File.createTempFile("rewards", ".json");
        store.deleteOnExit();
        // createTempFile has already made an empty file, so without REPLACE_EXISTING Files.copy
        // would throw FileAlreadyExistsException.
        Files.copy(Paths.get("stubs/rewards.json"), store.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Runs before each test starts the activity, so reward lookups and writes go to this copy.
        System.setProperty(FirebaseFirestore.FILE_PROPERTY, store.getPath());
    }

    private static Dialog openSettings(MainActivity a) {
        Play.click(a.findViewById(R.id.lobbyButtonSettings));
        // The settings dialog is the one shown most recently after the tap.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps the logo in a fresh settings screen, enters the code and returns the answer shown. */
    private static Dialog enterCode(MainActivity a, String code) {
        // Opens settings directly through DialogLobbySettings rather than the lobby button.
        new DialogLobbySettings(a).showScreen();
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.aboutLogo));
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.codeEditText)).setText(code);
        Play.click(codeDialog.findViewById(R.id.buttonOKRL));
        // The answer dialog appears after the OK tap, so it is now the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsToggleSoundAndOpenHelpLinksMailAndStore() {
        MainActivity a = Play.start();
        Dialog settings = openSettings(a);
        assertEquals(ScreenManager.SCREEN.LOBBY_SETTINGS, a.appFragment.currentScreen);
        assertEquals("1.5.6", text(settings, R.id.aboutTV));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lobbySettingsGDPRPrivacy).getVisibility());
        // Turning sound off also closes settings, which is why the next assertion expects LOBBY.
        Play.click(settings.findViewById(R.id.lobbySettingsSound));
        assertFalse(AppRMS.getAreSoundEffectsEnabled());
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
        // Reopening settings shows the label for the new state.
        assertEquals(a.getString(R.string.SOUND_OFF), text(openSettings(a), R.id.lobbySettingsSound));

        // Uses the dialog opened in the line above rather than opening another one.
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.privacyTV));
        assertEquals(a.getString(R.string.PRIVACY_URL), shadowOf(a).getNextStartedActivity().getDataString());
        Play.click(openSettings(a).findViewById(R.id.termsTV));
        assertEquals(a.getString(R.string.TERMS_OF_USE_URL), shadowOf(a).getNextStartedActivity().getDataString());
        Play.click(openSettings(a).findViewById(R.id.lobbySettingsRateUs));
        assertEquals("market://details?id=com.obmevia.stringofwords", shadowOf(a).getNextStartedActivity().getDataString());
        Play.click(openSettings(a).findViewById(R.id.lobbySettingsContactUs));
        // The started activity carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // recipient and body are read from that inner intent.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.EMAIL_ADDRESS), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Application Version: 1.5.6"));

        Play.click(openSettings(a).findViewById(R.id.lobbySettingsGDPRPrivacy));
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
        Play.click(openSettings(a).findViewById(R.id.lobbySettingsHelp));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(a.getString(R.string.help_text), text(help, R.id.dialogHelpText));
    }

    @Test
    public void aRewardCodeFromTheLogoAwardsCoinsOnceAndIsMarkedRedeemed() throws Exception {
        MainActivity a = Play.start();
        // Tapping the logo in settings opens the dialog where a reward code is entered.
        Play.click(openSettings(a).findViewById(R.id.aboutLogo));
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.codeEditText)).setText("WELCOME100");
        Play.click(codeDialog.findViewById(R.id.buttonOKRL));
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("Success", text(answer, R.id.dialogTitle));
        assertEquals("100 coins added!", text(answer, R.id.dialogMsg));
        // 300 starting coins plus the 100 from the code gives 400.
        assertEquals(400, AppRMS.getNumCoins());
        String saved = new String(Files.readAllBytes(store.toPath()));
        // (?s) lets .* run across newlines, and [^}]* stops the match at the end of the "welcome"
        // object, so a redeemed flag in another entry cannot satisfy it.
        assertTrue(saved, saved.matches("(?s).*\"welcome\": \\{[^}]*\"redeemed\": true.*"));
        assertTrue(saved, saved.matches("(?s).*\"welcome\": \\{[^}]*\"redeemedTS\": \\d+.*"));

        // A second entry of the same code is refused and leaves the count at 400.
        assertEquals("Already redeemed", text(enterCode(a, "WELCOME100"), R.id.dialogMsg));
        assertEquals(400, AppRMS.getNumCoins());
    }

    @Test
    public void rewardCodesAreCheckedBeforeAndAfterTheStoreIsAsked() {
        MainActivity a = Play.start();
        // A code of only spaces counts as empty.
        assertEquals("No code entered", text(enterCode(a, "   "), R.id.dialogMsg));
        // Per the test name, a two-letter code is rejected before the store is asked.
        assertEquals("Wrong code", text(enterCode(a, "AB"), R.id.dialogMsg));
        // NOSUCHCODE passes that first check but has no entry in the store.
        assertEquals("Invalid code", text(enterCode(a, "NOSUCHCODE"), R.id.dialogMsg));
        // USED50 is already marked redeemed in the fixture.
        assertEquals("Already redeemed", text(enterCode(a, "USED50"), R.id.dialogMsg));
        Dialog adFree = enterCode(a, "ADFREE");
        assertEquals("Ads disabled!", text(adFree, R.id.dialogMsg));
        assertTrue(AppRMS.getUserHasRemovedAds());
        // ADFREE removes ads but adds no coins, so the count stays at the starting 300.
        assertEquals(300, AppRMS.getNumCoins());

        // With the property pointing at a file that does not exist, the lookup fails and the
        // answer reports a connection error.
        System.setProperty(FirebaseFirestore.FILE_PROPERTY, store.getPath() + ".missing");
        Dialog offline = enterCode(a, "WELCOME100");
        assertEquals("Fail", text(offline, R.id.dialogTitle));
        assertEquals("Connection error", text(offline, R.id.dialogMsg));
    }
}
