/* Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: no form is fetched or shown. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
