/* Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: no form is fetched or shown. */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public Builder setDebugGeography(int geography) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
