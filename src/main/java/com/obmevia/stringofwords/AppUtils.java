/*
 * Static helpers shared across the game: toasts, string lookup, random numbers, links to the
 * store, email, privacy and terms pages, answer checking and elapsed-time formatting. initialize
 * must be called first. It stores the main activity that most helpers use and creates the Random
 * behind both rndInt overloads, and until then those fields are null. Helpers that touch the UI or
 * start activities all go through that one stored activity.
 */
package com.obmevia.stringofwords;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    private static MainActivity mainActivity;
    private static Toast myToast;
    private static Random random;

    public AppUtils() { }

    public static void initialize(MainActivity _mainActivity) {
        mainActivity = _mainActivity;

        random = new Random();
    }

    public static void log(String tag, String message) {
    }

    public static void showToastMessage(final String msg) {
        // Posting to the UI thread lets callers on any thread show a toast.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!AppUtils.isContextValid(mainActivity)) return;
                    // One Toast is created on first use and then reused. Later calls replace its
                    // text and show it again instead of creating another toast.
                    if (myToast == null)
                        myToast = Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT);

                    myToast.setText(msg);
                    myToast.show();
                } catch (Exception e) { e.printStackTrace(); }
            }

        });
    }

    /**
     * An activity counts as valid only when it is neither finishing nor destroyed. Any other
     * non-null context is valid. Null falls through to the last line and gives false, and an
     * exception from the checks also gives false.
     */
    public static boolean isContextValid(final Context context) {
        try {
            if (context instanceof Activity) {
                if (context == null) return false;
                else if (((Activity) context).isFinishing())     return false;
                else if (((Activity) context).isDestroyed())   return false;
            }
        } catch (Exception e) { e.printStackTrace(); return false; }

        return context!=null;
    }

    public static String getString(int id) {
        return mainActivity.getString(id);
    }

    /**
     * Returns 0 to numIdxs - 1; numIdxs must be positive, or Random.nextInt throws.
     */
    public static int rndInt(int numIdxs) {
        return random.nextInt(numIdxs);
    }

    public static int rndInt(final int low, final int high) {
        // Both ends are inclusive: low 2 and high 5 give nextInt(4), which is 0 to 3, plus 2, so 2
        // to 5. high must not be below low.
        return random.nextInt((high - low) + 1) + low;
    }


    public static void launchPlayStore() {
        final String app_name = mainActivity.getPackageName();
        try {
            // The market: scheme is tried first. If no app can handle it,
            // ActivityNotFoundException leads to the same store page over http.
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_name)));
        } catch (ActivityNotFoundException anfe) {
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app_name)));
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void launchEMAIL() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String androidVersion = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Stays empty when the package lookup fails, so the email still opens, with a blank
        // application version.
        String version = "";
        try {
            PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) { }

        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mainActivity.getString(R.string.EMAIL_ADDRESS)} );
        intent.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getString(R.string.EMAIL_SUBJECT));
        intent.putExtra(Intent.EXTRA_TEXT, "[Please tell us]\r\n\r\n----------\r\n" + "Device Name: " + manufacturer + " " + model + "\r\n" + "Device Version: " + androidVersion + " Api: " + Build.VERSION.SDK_INT + "\r\n" + "Application Version: " + version);
        // The chooser lets the user pick a mail app. The body starts with a prompt line, then the
        // device maker and model, Android release, API level and app version.
        mainActivity.startActivity(Intent.createChooser(intent, "Contact us"));
    }

    public static void launchPrivacyPolicyIntent() {
        try {
            String url = mainActivity.getString(R.string.PRIVACY_URL);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mainActivity.startActivity(i);
        }catch (Exception e) {e.printStackTrace();}
    }

    public static void launchTermsOfUseIntent() {
        try {
            String url = mainActivity.getString(R.string.TERMS_OF_USE_URL);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mainActivity.startActivity(i);
        }catch (Exception e) {e.printStackTrace();}
    }


    public static boolean isUserAnswerCorrect(int clueIdx, String[] answers, String userAnswer) {
        try {
            // Any index of 6 or above counts as correct without any comparison.
            if (clueIdx>=6) return true;

            // Only the expected answer is trimmed, but both sides are lowercased. Expected " Apple
            // " matches user input apple, while user input "apple " does not. A null answer or an
            // index past the array throws and yields false.
            if (userAnswer.toLowerCase().equals(answers[clueIdx].trim().toLowerCase())) return true;
        } catch (Exception e) {e.printStackTrace();}

        return false;
    }

    public static String convertTimestampToTimeStr(long timestamp) {
        String totalTimeTakenStr = "";

        long hours, minutes, seconds;

        hours = TimeUnit.MILLISECONDS.toHours(timestamp);
        minutes = TimeUnit.MILLISECONDS.toMinutes(timestamp) % TimeUnit.HOURS.toMinutes(1);
        seconds = (TimeUnit.MILLISECONDS.toSeconds(timestamp) % TimeUnit.MINUTES.toSeconds(1));

        // Only the two largest units are shown. 3,725,000 ms gives 1 hour and 62 % 60 = 2 minutes,
        // read as "1h 2m" with the seconds dropped. 125,000 ms gives "2m 5s", and 999 ms gives
        // "0s".
        if (hours>0) totalTimeTakenStr = hours + "h " + minutes + "m";
        else if (minutes>0) totalTimeTakenStr = minutes + "m " + seconds + "s";
        else totalTimeTakenStr = seconds + "s";

        return totalTimeTakenStr;
    }
}
