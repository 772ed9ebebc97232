/*
 * Shows a tappable gift chest image in a RelativeLayout and runs the reward sequence when it is
 * opened. addToLayer must run first: it centres the view on a point and builds the eight coin
 * sprites that startCoinsFlyingOutAnimation later launches. A tap on a closed, eligible chest
 * either shows a rewarded video or asks the lobby fragment for the reward. startGiftOpenAnimation
 * then plays the frame animation, and a main-thread Handler schedules the coin burst and "+N"
 * digits at one second and the reset at four seconds. giftBoxIsOpen is shared by those steps and
 * the touch handler, so taps are refused while the sequence runs.
 */
package com.obmevia.stringofwords;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class GiftBoxLobby extends AppCompatImageView {
    private static final String TAG = "GiftBox";
    private static final long MILLIS_TO_OPEN_CHEST = 1000;
    private static final float CS_LEFT_BASE_W_PERCENT = 0.44f;
    private static final float CS_LEFT_BASE_H_PERCENT = 0.32f;
    private static final float CS_RIGHT_1_BASE_W_PERCENT = 0.1f;
    private static final float CS_RIGHT_1_BASE_H_PERCENT = 0.45f;

    private static final float CS_RIGHT_2_BASE_W_PERCENT = 0.2f;
    private static final float CS_RIGHT_2_BASE_H_PERCENT = 0.06f;
    private static final long MILLIS_DIGIT_ZOOM_IN = 1000;
    private static final long MILLIS_DIGIT_ZOOM_OUT = 500;

    /**
     * Duration passed to startCoinsFlyingOutAnimation by the open sequence; it also sets how many
     * coin flights run, 18 for this value (see the count in that method).
     */
    public static final long MILLIS_TO_EMIT_COINS = 3000;

    private RelativeLayout layoutIBelongTo;
    /**
     * emitterX and emitterY are where coins start, destX and destY where they fly to;
     * numCoinsAwarded is the number shown as digits.
     */
    private int emitterX, emitterY, destX, destY, numCoinsAwarded;

    private Sprite[] coins;
    private Sprite[] digits;
    /**
     * Shared count of finished coin flights across all coin sprites; it is reset at each burst and
     * compared with the flight total.
     */
    private int coinCount;
    private RelativeLayout.LayoutParams imParams;
    private Handler handler;
    private int myW, myH;
    /**
     * True from the start of the open sequence until its four-second reset; taps in this window
     * only play the error sound.
     */
    private boolean giftBoxIsOpen = false;
    /**
     * Horizontal step between digit sprites, 70% of a digit's width, so neighbouring digits
     * overlap slightly.
     */
    private int incrWForDigits;
    private int chestCenterX, chestCenterY;
    private MainActivity mainActivity;
    private SpriteListener spriteListener;

    public GiftBoxLobby(MainActivity mainActivity, RelativeLayout layoutIBelongTo, int w,
                        int h, int destX, int destY) {
        super(mainActivity);
        this.mainActivity = mainActivity;
        myW = w;
        myH = h;
        this.destX = destX;
        this.destY = destY;
        // Example: with AppG.digitW at 100 pixels the step is (int) 70.0 = 70.
        incrWForDigits = (int) (AppG.digitW * 0.7f);
        imParams = new RelativeLayout.LayoutParams(myW, myH);
        this.layoutIBelongTo = layoutIBelongTo;

        Drawable idleFrame = mainActivity.getResources().getDrawable(R.drawable.gift_anim);
        setImageDrawable(idleFrame);
        setStartFrameToBeginning();
        // Main-looper Handler, so every delayed step of the sequence runs on the UI thread and
        // dismissBox can cancel them together.
        handler = new Handler(Looper.getMainLooper());
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Loads a fresh copy of gift_anim, so the chest shows its first, closed frame again;
     * startGiftOpenAnimation casts this drawable to AnimationDrawable, so the resource has to be a
     * frame animation for that cast to succeed.
     */
    public void setStartFrameToBeginning() {
        try {
            Drawable idleFrame = mainActivity.getResources().getDrawable(R.drawable.gift_anim);
            setImageDrawable(idleFrame);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Both Runnables posted below are timed from this call, at 1000 and 4000 ms, so the reset
     * comes three seconds after the coins begin.
     */
    public void startGiftOpenAnimation(int numCoinsAwarded) {
        try {
            AppUtils.log(TAG, "startGiftOpenAnimation");
            mainActivity.screenManager.getFragmentLobby().hideGlow();
            giftBoxIsOpen = true;
            // Starting the drawable plays the chest-opening frames; they keep running until
            // setStartFrameToBeginning replaces the drawable.
            AnimationDrawable frameAnimation = (AnimationDrawable) getDrawable();
            frameAnimation.start();
            this.numCoinsAwarded = numCoinsAwarded;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCoinsFlyingOutAnimation(MILLIS_TO_EMIT_COINS);
                    // Pushes the next allowed opening 1,800,000 ms (30 minutes) ahead;
                    // OKToOpenChest compares the current time against this stored value.
                    AppRMS.setTimeNextLobbyVideoAdAvailable(System.currentTimeMillis() + 1800000L);
                    setNumCoinsAwardedDisplayDigits(chestCenterX, chestCenterY, GiftBoxLobby.this.numCoinsAwarded);
                }
            }, MILLIS_TO_OPEN_CHEST);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reset: swap in a fresh closed-chest drawable, accept taps again, shrink away
                    // the digits and let the lobby restart its countdown.
                    setStartFrameToBeginning();
                    giftBoxIsOpen = false;
                    removeChestDigits();
                    mainActivity.screenManager.getFragmentLobby().startTimerOrSetToReadyToOpen();
                }
            }, 4000);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void setSpriteListener(SpriteListener spriteListener) {
        this.spriteListener = spriteListener;
    }

    /**
     * Adds this view to the layout centred on the given point and records that point for the
     * digits. Example: with myW 200 and a centre x of 540, the view's x is 540 - 100 = 440. The
     * coin emitter sits 20% of a coin width left of centre.
     */
    public void addToLayer(int xPosOfChestCenter, int yPosOfChestCenter) {
        try {
            layoutIBelongTo.addView(this, imParams);
            setX(xPosOfChestCenter - (myW >> 1));
            setY(yPosOfChestCenter - (myH >> 1));
            emitterX = xPosOfChestCenter - (int) (AppG.coinW * 0.2f);
            emitterY = yPosOfChestCenter;
            chestCenterX = xPosOfChestCenter;
            chestCenterY = yPosOfChestCenter;

            // The same eight sprites are reused for every burst; each call to this method builds a
            // new set.
            int numCoins = 8;
            coins = new Sprite[numCoins];
            for (int s = 0; s < coins.length; s++) {
                coins[s] = new Sprite(mainActivity, layoutIBelongTo, AppG.coinW, AppG.coinH, AppG.BM_NAME.COIN);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    //Returning true means we consumed the event. False means we didn't consume it and allow event to continue to other views below it
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            AppUtils.log(TAG, "onTouchEvent: touched box");
            final float x = event.getX();
            final float y = event.getY();
            // Only the finger-up action acts, so one tap leads to one decision rather than one per
            // move event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (giftBoxIsOpen) {
                    AppSound.play(AppSound.sError);
                } else if (!OKToOpenChest()) {
                    AppSound.play(AppSound.sError);
                } else {
                    //Try to display a video ad. If we don't succeed, then user has paid to
                    //remove ads, or there is no video ad loaded. Just give the user their reward
                    if (!mainActivity.displayRewardedVideoIfWeCan(AdManager.REWARDED_VIDEO_REASON.LOBBY)) {
                        mainActivity.screenManager.getFragmentLobby().giveRewardForOpeningChest();
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return true; //tells touch event handler we processed it
    }

    /**
     * Launches the eight coins 300 ms apart (0, 300, ... 2100 ms), each flying from the emitter to
     * the destination in 500 ms. Every finished flight raises coinCount. While the count is below
     * the total the coin flies again; otherwise its view is removed 200 ms later.
     */
    public void startCoinsFlyingOutAnimation(long millis) {
        try {
            AppSound.play(AppSound.sCoins);
            coinCount = 0;
            // Total flights: for millis 3000, integer division gives (2500 / 300) + 10 = 8 + 10 =
            // 18, so the eight coins make 18 flights between them, some flying more than once.
            int numCoinsToFlyOut = (int) (((millis - 500) / ( MILLIS_TO_EMIT_COINS / 10))) + 10;
            long timeDelay = 0;
            for (int s = 0; s < coins.length; s++) {
                AppUtils.log(TAG, "adding coin to " + emitterX + ", " + emitterY);
                // Each sprite is placed at the emitter before its delayed launch; the third
                // argument is passed straight to Sprite.
                coins[s].addToLayer(emitterX, emitterY, 8);
                final int coinIdx = s;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coins[coinIdx].setSpriteListener(new SpriteListener() {
                            @Override
                            public void onAnimationEnd() {
                                try {
                                    coinCount += 1;
                                    // Because coinCount is shared, the coin finishing the 18th
                                    // flight and every coin finishing after it stops and is
                                    // removed instead of flying again.
                                    if (coinCount < numCoinsToFlyOut) {
                                        coins[coinIdx].animateAppearAndSendToAndFadeOut(destX, destY, 500);
                                    } else {
                                        // This is the view's own postDelayed, not handler's, so
                                        // dismissBox does not cancel these removals.
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (layoutIBelongTo != null && coins[coinIdx] != null) {
                                                        layoutIBelongTo.removeView(coins[coinIdx]);
                                                    }
                                                } catch (Exception exc2) {
                                                    exc2.printStackTrace();
                                                }

                                            }
                                        }, 200);
                                    }
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        });
                        coins[coinIdx].animateAppearAndSendToAndFadeOut(destX, destY, 500);
                    }
                }, timeDelay);
                timeDelay += 300;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Builds a plus sign and up to three digit sprites and zooms them in, centred on x,y. digits
     * always has four slots; slot 1 stays null when the hundreds digit is 0, and removeChestDigits
     * skips it.
     */
    public void setNumCoinsAwardedDisplayDigits(int x, int y, int numCoinsAwarded) {
        try {
            this.numCoinsAwarded = numCoinsAwarded;

            int numDigits = 3;

            digits = new Sprite[numDigits + 1];

            // Example: 150 gives 1, 5, 0; 25 gives 0, 2, 5, so only the plus, 2 and 5 are drawn; 7
            // gives 0, 0, 7 and shows a 0 in the tens slot.
            int hunds = (numCoinsAwarded / 100) % 10;
            int tens = (numCoinsAwarded / 10) % 10;
            int ones = numCoinsAwarded % 10;

            if (hunds == 0) {
                numDigits = 2;
            }
            digits[0] = new Sprite(mainActivity, layoutIBelongTo, AppG.digitW, AppG.digitH, AppG.BM_NAME.DIGIT_PLUS); //plus sign
            if (3 == numDigits) {
                digits[1] = new Sprite(mainActivity, layoutIBelongTo, AppG.digitW, AppG.digitH, AppG.getNameOfDigit(hunds));
            }
            digits[2] = new Sprite(mainActivity, layoutIBelongTo, AppG.digitW, AppG.digitH, AppG.getNameOfDigit(tens));
            digits[3] = new Sprite(mainActivity, layoutIBelongTo, AppG.digitW, AppG.digitH, AppG.getNameOfDigit(ones));

            // Row width used for centring: one full sprite width plus one step per digit. With
            // digitW 100, step 70 and three digits it is 310, so the plus starts 155 pixels left
            // of x.
            int digitsW = AppG.digitW + (incrWForDigits * numDigits);
            int digitsX = x - (digitsW >> 1);
            // Centres the row vertically on y.
            int digitsY = y - (AppG.digitH >> 1);

            digits[0].addToLayer(digitsX, digitsY, 4);
            digits[0].animateZoomIn(MILLIS_DIGIT_ZOOM_IN);
            digitsX += incrWForDigits;
            if (3 == numDigits) {
                digits[1].addToLayer(digitsX, digitsY, 4);
                digits[1].animateZoomIn(MILLIS_DIGIT_ZOOM_IN);
                digitsX += incrWForDigits;
            }

            digits[2].addToLayer(digitsX, digitsY, 4);
            digits[2].animateZoomIn(MILLIS_DIGIT_ZOOM_IN);
            digitsX += incrWForDigits;

            digits[3].addToLayer(digitsX, digitsY, 4);
            digits[3].animateZoomIn(MILLIS_DIGIT_ZOOM_IN);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Cancels every pending Runnable on handler: the staged open steps and any coin launches not
     * yet started. Flights already under way keep going.
     */
    public void dismissBox() {
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void removeChestDigits() {
        try {
            // Entries are null-checked because slot 1 is left empty for awards below 100.
            for (int s = 0; s < digits.length; s++) {
                if (null != digits[s]) {
                    digits[s].animateZoomOut(MILLIS_DIGIT_ZOOM_OUT);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Opening is allowed only once the stored next-available time is in the past; that time is set
     * to 30 minutes ahead one second into each opening.
     */
    private boolean OKToOpenChest() {
        return (AppRMS.getTimeNextLobbyVideoAdAvailable() < System.currentTimeMillis());
    }

    /**
     * Zooms this chest from 20% to full size about its centre with an overshoot, holding it on the
     * first animation frame at start and end, then notifies spriteListener if one is set.
     */
    public void animateZoomIn(long duration) {
        try {
            setVisibility(VISIBLE);
            setPivotX((myW >> 1));
            setPivotY((myH >> 1));
            setScaleX(0.2f);
            setScaleY(0.2f);
            animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(duration)
                    .setInterpolator(new OvershootInterpolator())
                    .withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            // The start and end actions both stop and rewind the frame animation,
                            // so the chest stays closed throughout the zoom.
                            AnimationDrawable frameAnimation = (AnimationDrawable) getDrawable();
                            frameAnimation.stop();
                            frameAnimation.selectDrawable(0);
                        }
                    })
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AnimationDrawable frameAnimation = (AnimationDrawable) getDrawable();
                                frameAnimation.stop();
                                frameAnimation.selectDrawable(0);
                                if (null != spriteListener) {
                                    spriteListener.onAnimationEnd();
                                }
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    })
                    .start();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
