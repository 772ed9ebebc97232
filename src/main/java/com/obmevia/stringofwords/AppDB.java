/*
 * Redeems a reward code against the Firestore "reward" collection. getRewardDocument starts an
 * asynchronous query, and every other step runs from its completion callback. For each matching
 * document that is not yet redeemed, the callback marks it redeemed, grants coins or ad removal
 * through AppRMS and shows a success dialog. An already redeemed code, an empty result or a failed
 * query each show an error dialog instead. rewardDocRef is shared state, overwritten by each
 * matched document.
 */
package com.obmevia.stringofwords;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

public class AppDB {

    /**
     * Set inside the query callback to the reference of each matching document in turn, so after
     * several matches it holds the last one.
     */
    DocumentReference rewardDocRef;

    private MainActivity mainActivity;

    /**
     * Obtained once in the constructor from the default Firestore instance and reused for every
     * query.
     */
    FirebaseFirestore db;

    private static final String TAG = "AppDB";
    /**
     * Collection and field names as stored in each reward document: code is matched by exact
     * equality, type is read as a string, quantity as a number and redeemed as a boolean.
     */
    private static final String DB_COLLECTION_REWARD = "reward";
    private static final String DB_RWD_TYPE = "type";
    private static final String DB_RWD_QUANTITY = "quantity";
    private static final String DB_RWD_CODE = "code";
    private static final String DB_RWD_CREATED_TS = "createdTS";
    private static final String DB_RWD_REDEEMED = "redeemed";
    private static final String DB_RWD_REDEEMED_TS = "redeemedTS";

    /**
     * Reward type values, always compared case-insensitively, so "Coins" and "COINS" both count as
     * coins.
     */
    private static final String REWARD_TYPE_COINS = "coins";
    private static final String REWARD_TYPE_ADFREE = "adfree";

    public AppDB(MainActivity mainAct) {
        mainActivity = mainAct;
        db = FirebaseFirestore.getInstance();
    }

    /**
     * Returns at once; the outcome reaches the user only through dialogs shown from the completion
     * listener, which the Tasks API runs on the main thread when no executor is given.
     */
    public void getRewardDocument(String rewardCode) {
        db.collection(DB_COLLECTION_REWARD)
                .whereEqualTo(DB_RWD_CODE, rewardCode)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // Stays false when the query succeeds with zero documents, which is the
                        // only path to the "Invalid code" error.
                        boolean foundDoc = false;
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                foundDoc = true;
                                rewardDocRef = document.getReference();
                                boolean alreadyRedeemed = false;
                                String rewardType = document.getString(DB_RWD_TYPE);
                                Long quantityLong = document.getLong(DB_RWD_QUANTITY);
                                // A missing quantity field becomes 0; intValue keeps only the low
                                // 32 bits of a stored value outside int range.
                                int rewardQuantity = (quantityLong != null) ? quantityLong.intValue() : 0;

                                Boolean redeemedBool = document.getBoolean(DB_RWD_REDEEMED);
                                // A document with no redeemed field counts as unredeemed, so a
                                // newly created code can be claimed.
                                alreadyRedeemed = (redeemedBool != null) ? redeemedBool.booleanValue() : false;

                                if (alreadyRedeemed) {
                                    AppDB.this.onRewardClaimError("Already redeemed");
                                } else {
                                    // The merge write is started but not awaited, so the award and
                                    // the success dialog happen even if that write later fails.
                                    AppDB.this.setRedeemed(rewardDocRef);
                                    AppDB.this.awardUserStuff(rewardType, rewardQuantity);
                                    AppDB.this.onRewardSuccess(rewardType, rewardQuantity);
                                }

                            }
                            if (foundDoc == false) {
                                AppDB.this.onRewardClaimError("Invalid code");
                            }
                        } else {
                            // Any query failure, whatever its cause, is reported to the user as
                            // "Connection error".
                            AppUtils.log(TAG, "Error getting documents: ");
                            task.getException().printStackTrace();
                            AppDB.this.onRewardClaimError("Connection error");
                        }
                    }
                });
    }
    /**
     * The message uses rewardType exactly as stored, e.g. type "Coins" with quantity 50 gives "50
     * Coins added!". A null or unknown type fails both equalsIgnoreCase checks and shows
     * "Success".
     */
    private void onRewardSuccess(String rewardType, int rewardQuantity) {
        try {
            String msg;
            if (REWARD_TYPE_COINS.equalsIgnoreCase(rewardType)) {
                msg = String.valueOf(rewardQuantity) + " " + rewardType + " added!";
            } else if (REWARD_TYPE_ADFREE.equalsIgnoreCase(rewardType)) {
                msg = "Ads disabled!";
            } else {
                msg = "Success";
            }
            DialogOKCancel dlg = new DialogOKCancel(mainActivity, "Success", msg, DialogOKCancel.DIALOG_TYPE.OK_CANCEL);
            dlg.hideCancelButton();
            dlg.showScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The type is trimmed and lowercased before matching, so " coins " still adds coins here,
     * while onRewardSuccess, which does not trim, shows "Success" for it.
     */
    private void awardUserStuff(String rewardType, int rewardQty) {
        if (rewardType == null)
            return;
        try {
            String rType = rewardType.trim().toLowerCase();
            if (REWARD_TYPE_COINS.equalsIgnoreCase(rType)) {
                // The old total is read before incrementing so the lobby can animate from it, e.g.
                // 120 coins plus 50 animates 120 to 170 over 3000 ms.
                int cur = AppRMS.getNumCoins();
                AppRMS.incrNumCoins(rewardQty);
                mainActivity.screenManager.getFragmentLobby().animateCoinCountDisplayValue(cur, cur + rewardQty, 3000L);
            } else if (REWARD_TYPE_ADFREE.equalsIgnoreCase(rType)) {
                AppRMS.setPrefAdsRemoved(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SetOptions.merge keeps code, type and quantity untouched; the timestamp is filled in by the
     * server, not the device clock.
     */
    private void setRedeemed(DocumentReference documentReference) {
        try {
            Map<String, Object> dbRec = new HashMap<>();
            dbRec.put(DB_RWD_REDEEMED, true);
            dbRec.put(DB_RWD_REDEEMED_TS, FieldValue.serverTimestamp());
            documentReference.set(dbRec, SetOptions.merge());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows errMsg in a dialog with only the OK button; exceptions while building the dialog are
     * printed and dropped.
     */
    private void onRewardClaimError(String errMsg) {
        try {
            AppUtils.log(TAG, "Error claiming reward");
            DialogOKCancel dlg = new DialogOKCancel(mainActivity, "Fail", errMsg, DialogOKCancel.DIALOG_TYPE.OK_CANCEL);
            dlg.hideCancelButton();
            dlg.showScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
