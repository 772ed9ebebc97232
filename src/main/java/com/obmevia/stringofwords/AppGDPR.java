/*
 * Gathers ad consent through the User Messaging Platform. askUserForGDPRPermissions requests a
 * consent info update; when it succeeds, it records whether a privacy options button is needed,
 * shows the consent form if required and stores whether ads may be requested. The same ads check
 * also runs right after the request is sent, and again after the consent form closes, so the
 * mobile ads initialization call may be made from any of these three points in one run.
 * launchGDPRPrivacyForm lets the player reopen the privacy options at any time. consentInformation
 * is assigned in askUserForGDPRPermissions and read later by the private helpers.
 */
package com.obmevia.stringofwords;

import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

class AppGDPR {

    private static final String TAG = "AppGDPR";
    private MainActivity mainActivity;
    private ConsentInformation consentInformation;
    /**
     * Hashed device IDs registered as test devices in the consent debug settings.
     */
    private static final String TEST_DEVICE_PIXEL_7 = "YOUR_TEST_DEVICE_HASHED_ID_1";
    private static final String TEST_DEVICE_EMULATOR_720dp = "YOUR_TEST_DEVICE_HASHED_ID_2";

    public AppGDPR(MainActivity activity) {
        mainActivity = activity;
    }
    //
    //--------------------------------------
    // Asks user for consent to collect data
    //--------------------------------------
    public void askUserForGDPRPermissions(){
        AppUtils.log(TAG,"askUserForGDPRPermissions...");

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(mainActivity)
                .addTestDeviceHashedId(TEST_DEVICE_PIXEL_7)
                .addTestDeviceHashedId(TEST_DEVICE_EMULATOR_720dp)
                .setDebugGeography(2)
                .build();
        ConsentRequestParameters reqParams = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        // These are the parameters actually passed to requestConsentInfoUpdate below.
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();

        // Kept in a field because the update callback, rememberPrivacyButtonShowFlag and the form
        // callback all read it after this method returns.
        consentInformation =
                UserMessagingPlatform.getConsentInformation(mainActivity);

        // Before loading ads, have the user consent form launched.
        consentInformation.requestConsentInfoUpdate(
                mainActivity,
                params,
                () -> {
                    AppUtils.log(TAG,"requestConsentInfoUpdate: consent info updated.");
                    // The privacy flag is stored before the form starts loading. Loading is
                    // asynchronous, so the canRequestAds check that follows sees consent as it
                    // stands now, and the form's own outcome is handled in its callback.
                    rememberPrivacyButtonShowFlag();
                    launchGDPRPrivacyFormIfRequired();
                    if(consentInformation.canRequestAds()) {
                        mainActivity.initializeMobileAdsSdkIfWeHaveNotDoneItYet();
                        AppRMS.setCanRequestAds(true);
                    } else {
                        AppRMS.setCanRequestAds(false);
                    }
                },
                consentError ->
                        Log.w(TAG, String.format("!!!!!requestConsentInfoUpdate Failure: %s: %s",
                                consentError.getErrorCode(), consentError.getMessage())));

        //CanRequest ads can be true even if the requestConsentInfoUpdate has Internet troubles
        if (consentInformation.canRequestAds()) {
            AppUtils.log(TAG,"askUserForGDPRPermissions: consentInformation.canRequestAds is true");
            mainActivity.initializeMobileAdsSdkIfWeHaveNotDoneItYet();
            AppRMS.setCanRequestAds(true);
        } else {
            AppUtils.log(TAG,"askUserForGDPRPermissions: consentInformation.canRequestAds is false");
            AppRMS.setCanRequestAds(false);
        }
    }

    //-------------------------------------------------------------------------------
    // Is privacy form button required for the player to change their privacy options?
    // Is checked after consent info has been updated.
    //-------------------------------------------------------------------------------
    private void rememberPrivacyButtonShowFlag() {
        ConsentInformation.PrivacyOptionsRequirementStatus status =
                consentInformation.getPrivacyOptionsRequirementStatus();
        // Only REQUIRED stores true; every other status, including an unknown one, stores false.
        if (ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED == status) {
            AppUtils.log(TAG,"rememberPrivacyButtonShowFlag: privacyButtonRequired");
            AppRMS.setPrefIsPrivacyFormButtonRequiredFlag(true);
        } else {
            AppUtils.log(TAG,"rememberPrivacyButtonShowFlag: privacyButtonNOTRequired");
            AppRMS.setPrefIsPrivacyFormButtonRequiredFlag(false);
        }
    }
    //
    // If player has asked to get gdpr form to show up
    //
    public void launchGDPRPrivacyForm(){

        UserMessagingPlatform.showPrivacyOptionsForm(
                mainActivity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError != null) {
                            AppUtils.log(TAG,
                                    "Error showing consent form. ec: " + formError.getErrorCode() + ", msg: " +
                                            formError.getMessage());
                        }
                    }
                });
    }
    //
    // Show the consent form if it is required
    //
    private void launchGDPRPrivacyFormIfRequired(){
        // The callback runs once the form is dismissed or when no form is needed, with a null
        // error on success. canRequestAds is rechecked even after an error, so the stored flag
        // follows whatever consent exists.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                mainActivity,
                loadAndShowError -> {
                    if (loadAndShowError != null) {
                        // Consent gathering failed.
                        Log.w(TAG, String.format("!!!!loadAndShowConsentFormIfRequired ERROR: %s: %s",
                                loadAndShowError.getErrorCode(),
                                loadAndShowError.getMessage()));
                    }

                    if (consentInformation.canRequestAds()) {
                        mainActivity.initializeMobileAdsSdkIfWeHaveNotDoneItYet();
                        AppRMS.setCanRequestAds(true);
                    } else {
                        AppRMS.setCanRequestAds(false);
                    }
                }
        );
    }
}
