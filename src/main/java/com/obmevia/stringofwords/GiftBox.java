/*
 * Shows a treasure-chest image that zooms in, opens when tapped, sprays coins, builds three coin
 * stacks, then glides and shrinks to a target spot and shows a "+NNN" award readout. Call
 * addToLayer first, because it creates the coin sprites and stack anchors that every later
 * animation reads. After that, animateZoomIn shows the chest, a tap runs startGiftOpenAnimation,
 * which drives startCoinsFlyingOutAnimation, and animateTranslateAndScale moves the chest and
 * stacks and then creates the digits that changeNumCoinsAwardedDisplay needs. All delayed steps go
 * through one main-looper Handler, which dismissBox clears.
 */
package com.obmevia.stringofwords;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose drawable must be an AnimationDrawable, since every method casts getDrawable()
 * to one.
 */
public class GiftBox extends AppCompatImageView {

    private static final String TAG = "GiftBox";

    /**
     * The chest opens for 1000 ms and then emits coins for 3000 ms, so the completion callback
     * fires at 4000 ms.
     */
    private static final long MILLIS_TO_EMIT_COINS = 3000;
    private static final long MILLIS_TO_OPEN_CHEST = 1000;
    /**
     * Unscaled view size in pixels, used for layout params, the centering pivot and all stack
     * offsets.
     */
    private int myW, myH;
    private MainActivity mainActivity;
    private RelativeLayout.LayoutParams imParams;
    private RelativeLayout layoutIBelongTo;
    private Handler handler;
    private Sprite[] coins;
    /**
     * Start point of the flying coins: one coin width left of the chest center.
     */
    private int emitterX, emitterY;
    /**
     * Set once the chest starts opening, so later taps don't restart the sequence.
     */
    private boolean giftBoxIsOpen = false;
    private SpriteListener spriteListener;

    private int chestCenterX, chestCenterY;

    /**
     * Box height after scaling; it is only set by animateTranslateAndScale.
     */
    public int scaledBoxH;

    /**
     * Fractions of the box width and height that place each stack's base relative to the chest
     * center. The left stack sits left of and below center, the first right stack right of and
     * further below center, and the second right stack further right and a little above the first.
     */
    private static final float CS_LEFT_BASE_W_PERCENT = 0.44f;
    private static final float CS_LEFT_BASE_H_PERCENT = 0.32f;
    private static final float CS_RIGHT_1_BASE_W_PERCENT = 0.1f;
    private static final float CS_RIGHT_1_BASE_H_PERCENT = 0.45f;
    private static final float CS_RIGHT_2_BASE_W_PERCENT = 0.2f;
    private static final float CS_RIGHT_2_BASE_H_PERCENT = 0.06f;

    private static final long MILLIS_DIGIT_ZOOM_IN  = 1000; // 1 seconds
    private static final long MILLIS_DIGIT_ZOOM_OUT = 500; // half second

    private int coinStackLeftBaseCenterX;
    private int coinStackLeftBaseCenterY;
    private Sprite[] coinStackLeft;

    private int coinStackRight1BaseCenterX;
    private int coinStackRight1BaseCenterY;
    private Sprite[] coinStackRight1;

    private int coinStackRight2BaseCenterX;
    private int coinStackRight2BaseCenterY;
    private Sprite[] coinStackRight2;

    /**
     * Counts finished coin arcs across all eight flying coins together, not per coin.
     */
    private int coinCount, numStackableCoinsAdded;

    public GiftBox(MainActivity mainActivity, RelativeLayout layoutIBelongTo, int w,int h){
        super(mainActivity);
        this.mainActivity = mainActivity;
        this.myW = w;
        this.myH = h;
        // The digit step is 70% of a digit width, so adjacent digits overlap; a 100 px digit gives
        // a 70 px step.
        incrWForDigits = (int)(AppG.digitW * 0.7f);
        this.imParams = new RelativeLayout.LayoutParams(myW, myH);
        this.layoutIBelongTo = layoutIBelongTo;
        setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.gift_anim));
        AnimationDrawable a = (AnimationDrawable)getDrawable();
        // Stops playback and shows frame index 1 as the still image until animateZoomIn switches
        // it to frame 0.
        a.stop();
        a.selectDrawable(1);
        // Bound to the main looper so every delayed runnable touches views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void startGiftOpenAnimation(){
        try {
            // Set before anything else so a second ACTION_UP returns early in onTouchEvent.
            giftBoxIsOpen = true;
            // start playing the animation sequence
            final AnimationDrawable a = (AnimationDrawable) getDrawable();
            a.start();
            // Coins start only after the opening frames have had MILLIS_TO_OPEN_CHEST to play.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCoinsFlyingOutAnimation(MILLIS_TO_EMIT_COINS);
                }
            }, MILLIS_TO_OPEN_CHEST);
            // The end-of-sequence notice is timed from these constants, not from the coins' real
            // arc completions, which can finish later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainActivity.screenManager.screenPuzzleComplete.onGiftBoxOpenAndCoinAnimationDone();
                }
            }, MILLIS_TO_OPEN_CHEST + MILLIS_TO_EMIT_COINS);
        }catch (Exception e){e.printStackTrace();}
    }

    public void setSpriteListener(SpriteListener l){
        this.spriteListener = l;
    }

    /**
     * x and y are the chest center in parent coordinates. The view is added hidden and stays GONE
     * until animateZoomIn.
     */
    public void addToLayer(int x, int y){
        try {
            this.setVisibility(View.GONE);
            layoutIBelongTo.addView(this, imParams);
            // setX/setY take the top-left corner, so half the size is subtracted; with w=400 and
            // x=500 the left edge lands at 300.
            setX(x - (myW >> 1));
            setY(y - (myH >> 1));
            emitterX = x - AppG.coinW;
            emitterY = y;
            chestCenterX = x;
            chestCenterY = y;

            // Eight reusable sprites, each relaunched repeatedly by startCoinsFlyingOutAnimation
            // rather than created per throw.
            coins = new Sprite[8];
            for (int i = 0; i < coins.length; i++) {
                // we center & size the coin for later use
                coins[i] = new Sprite(mainActivity, layoutIBelongTo, AppG.coinW, AppG.coinH, AppG.BM_NAME.COIN);
            }

            // left coin stack
            coinStackLeftBaseCenterX = x - (int) (myW * CS_LEFT_BASE_W_PERCENT);
            coinStackLeftBaseCenterY = y + (int) (myH * CS_LEFT_BASE_H_PERCENT);
            // Example: myW=400, myH=300 and center (500,600) give a left stack base at (500-176,
            // 600+96) = (324, 696).
            coinStackLeft = new Sprite[6];
            for (int i = 0; i < coinStackLeft.length; i++) {
                coinStackLeft[i] = new Sprite(mainActivity, layoutIBelongTo, AppG.coinW, AppG.coinH, AppG.BM_NAME.COIN);
            }

            // right 1st coin stack
            coinStackRight1BaseCenterX = x + (int) (myW * CS_RIGHT_1_BASE_W_PERCENT);
            coinStackRight1BaseCenterY = y + (int) (myH * CS_RIGHT_1_BASE_H_PERCENT);
            coinStackRight1 = new Sprite[4];
            for (int i = 0; i < coinStackRight1.length; i++) {
                coinStackRight1[i] = new Sprite(mainActivity, layoutIBelongTo, AppG.coinW, AppG.coinH, AppG.BM_NAME.COIN);
            }

            // right 2nd coin stack
            coinStackRight2BaseCenterX = x + (int) (myW * CS_RIGHT_2_BASE_W_PERCENT);
            // This base is measured from the first right stack, not from the chest center: with
            // myH=300 and y=600 it is 735-18 = 717.
            coinStackRight2BaseCenterY = coinStackRight1BaseCenterY - (int) (myH * CS_RIGHT_2_BASE_H_PERCENT);
            coinStackRight2 = new Sprite[6];
            for (int i = 0; i < coinStackRight2.length; i++) {
                coinStackRight2[i] = new Sprite(mainActivity, layoutIBelongTo, AppG.coinW, AppG.coinH, AppG.BM_NAME.COIN);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Grows the chest from 20% to full size about its center, with an overshoot bounce. The pivot
     * set here also keeps the center fixed during animateTranslateAndScale's scaling.
     */
    public void animateZoomIn(long millis){
        try {
            this.setVisibility(View.VISIBLE);
            this.setPivotX(myW >> 1);
            this.setPivotY(myH >> 1);
            // set scale to some reasonable value close to zero
            this.setScaleX(0.2f);
            this.setScaleY(0.2f);
            this.animate().scaleX(1.0f).scaleY(1.0f)
                    .setDuration(millis)
                    .setInterpolator(new OvershootInterpolator())
                    .withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            // Shows frame 0 and keeps the drawable stopped while scaling, so the
                            // frames only play once a tap opens the chest.
                            AnimationDrawable a = (AnimationDrawable) getDrawable();
                            a.stop();
                            a.selectDrawable(0);
                        }
                    })
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AnimationDrawable a = (AnimationDrawable) getDrawable();
                                a.stop();
                                a.selectDrawable(0);
                                // Tells the owner the zoom-in has finished; it is skipped when no
                                // listener was set.
                                if (spriteListener != null) spriteListener.onAnimationEnd();
                            }catch (Exception e){e.printStackTrace();}
                        }
                    })
                    .start();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        try {
            AppUtils.log(TAG, "onTouchEvent: touched box");
            int x = (int) e.getX();
            int y = (int) e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    if (giftBoxIsOpen)
                        return true;
                    startGiftOpenAnimation();
                    // The screen is told about the opening right after the animation and the
                    // delayed callbacks are scheduled.
                    mainActivity.screenManager.screenPuzzleComplete.onGiftBoxOpen();
                    break;
            }
        }catch (Exception ex){ex.printStackTrace();};
        return true;
    }



    /**
     * Detaches each of the eight flying coin sprites from the parent layout.
     */
    private void removeAllCoins(){
        for (int i = 0; i < coins.length; i++){
            layoutIBelongTo.removeView(coins[i]);
        }
    }

    /**
     * Set by setNumCoinsAwardedDisplayDigits; the runnable in animateTranslateAndScale uses its
     * own local variable of the same name.
     */
    private int numCoinsAwarded;

    public void startCoinsFlyingOutAnimation(long millisTotal) {
        try {
            AppSound.play(AppSound.sCoins);
            final long millisDelay = 300;
            long millisStart = 500; // wait before ejecting coins
            long millis = 0;
            // With millisTotal=3000 this is (3000-500)/300 + 10 = 18. Arc completions 1 to 17
            // relaunch a coin, and completions 18 to 25 each remove the coin that finished, so 25
            // arcs run in all.
            int numCoinsToFlyOut = (int) ((millisTotal - millisStart) / millisDelay) + 10;
            coinCount = 0;
            numStackableCoinsAdded = 0;
            // Stack coins are spaced a third of a coin height apart so they overlap; a 60 px coin
            // gives 19.
            final int coinVDiff = (int) (AppG.coinH * 0.33f);
            for (int i = 0; i < coins.length; i++) {
                AppUtils.log(TAG, "adding coin to " + emitterX + ", " + emitterY);
                coins[i].addToLayer(emitterX, emitterY, 8);
                final int coinIdx = i;
                // Launches are staggered by 300 ms, so coin i starts at i*300 ms (0 to 2100 ms for
                // eight coins).
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int dx = chestCenterX + AppUtils.rndInt((int) (myW * 0.4f));
                        int dy = chestCenterY + AppUtils.rndInt((int) (myH * 0.4));
                        // About half the time the coin is sent left of center by up to 60% of the
                        // width instead of right by up to 40%. The vertical target is always at or
                        // below center.
                        dx = AppUtils.rndInt(100) < 50 ? chestCenterX - AppUtils.rndInt((int) (myW * 0.6f)) : dx;
                        coins[coinIdx].setSpriteListener(new SpriteListener() {
                            @Override
                            public void onAnimationEnd() {

                                try {
                                    coinCount++;
                                    // The counter is shared, so whichever coin finishes the 18th
                                    // arc is the first to be removed rather than relaunched.
                                    if (coinCount < numCoinsToFlyOut) {
                                        int dx = chestCenterX + AppUtils.rndInt((int) (myW * 0.35f));
                                        dx = AppUtils.rndInt(100) < 50 ? chestCenterX - AppUtils.rndInt((int) (myW * 0.6f)) : dx;
                                        int dy = chestCenterY + AppUtils.rndInt((int) (myH * 0.4));
                                        coins[coinIdx].animateToDestWithArc(dx, dy, 500);
                                    }
                                    else{
                                        // This uses the view's own post queue, not handler, so
                                        // dismissBox does not cancel these removals.
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (layoutIBelongTo != null && coins[coinIdx] != null)
                                                        layoutIBelongTo.removeView(coins[coinIdx]);
                                                }catch (Exception e){e.printStackTrace();}
                                            }
                                        }, 200);
                                    }
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                        coins[coinIdx].animateToDestWithArc(dx, dy, 500);
                    }
                }, millis);
                millis += millisDelay;
            }

            // stackable coins
            long leafMillis = millisTotal / (coinStackLeft.length + 1);
            // Each stack appears over millisTotal split into length+1 slots, starting at 500 ms.
            // Six coins at 3000 ms get a 428 ms step and appear at 500 to 2640 ms; the four-coin
            // stack gets 600 ms steps: 500, 1100, 1700 and 2300 ms.
            millis = millisStart; // wait before ejecting coins
            for (int i = 0; i < coinStackLeft.length; i++) {
                final int index = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Coin index i sits coinVDiff*i above the base, so the stack grows upward
                        // in the order the coins appear.
                        coinStackLeft[index].addToLayer(coinStackLeftBaseCenterX, coinStackLeftBaseCenterY - coinVDiff * index, 0);
                    }
                }, millis);
                millis += leafMillis;
            }

            leafMillis = millisTotal / (coinStackRight1.length + 1);
            millis = millisStart; // wait before ejecting coins
            for (int i = 0; i < coinStackRight1.length; i++) {
                final int index = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coinStackRight1[index].addToLayer(coinStackRight1BaseCenterX, coinStackRight1BaseCenterY - coinVDiff * index, 0);
                    }
                }, millis);
                millis += leafMillis;
            }

            leafMillis = millisTotal / (coinStackRight2.length + 1);
            millis = millisStart; // wait before ejecting coins
            for (int i = 0; i < coinStackRight2.length; i++) {
                final int index = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coinStackRight2[index].addToLayer(coinStackRight2BaseCenterX, coinStackRight2BaseCenterY - coinVDiff * index, 0);
                    }
                }, millis);
                millis += leafMillis;
            }
        }catch (Exception e){e.printStackTrace();}
    }


    private Sprite[] digits;
    private int incrWForDigits;

    /**
     * Moves the chest center to (destCenterX, destCenterY) over 1000 ms while scaling it. The
     * stacks follow to matching spots, and the award readout then appears there.
     */
    public void animateTranslateAndScale(int destCenterX, int destCenterY, final int targetWidthPx) {
        try {
            // Example: a 200 px target on a 400 px box gives 200/400*1.5 = 0.75.
            float targetScale = (float) targetWidthPx / myW * 1.5f;

            // Calculate the translation needed to move the view to the destination coordinates
            float translationX = destCenterX - (myW >> 1);
            // The layout params carry no rules, so the view's left and top are 0 and translation
            // acts as absolute position. The center pivot set in animateZoomIn keeps the scaled
            // chest centered on the destination.
            float translationY = destCenterY - (myH >> 1);

            // Animate the translation and scale
            animate()
                    .translationX(translationX)
                    .translationY(translationY)
                    .scaleX(targetScale)
                    .scaleY(targetScale)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(1000)
                    .start();

            int coinH = (int) (AppG.coinH  * targetScale);
            int coinVdiff = (int) (coinH * 0.33f);
            // Shadows the field with the scaled width, so the stack offsets below follow the
            // shrunken box; with 400 px and a 0.75 scale it is 300.
            int myW = (int) (this.myW * targetScale);
            scaledBoxH = (int) (myH * targetScale);

            // left coin stack
            int leftStackX =  destCenterX - (int)(myW * CS_LEFT_BASE_W_PERCENT) - (AppG.coinW >> 1);
            // Offsets use the scaled box size but subtract half the unscaled coin size to turn
            // each base center into a top-left translation.
            int leftStackY =  destCenterY + (int) (scaledBoxH * CS_LEFT_BASE_H_PERCENT) - (AppG.coinH >> 1);

            // right 1st coin stack
            int right1StackX = destCenterX + (int) (myW * CS_RIGHT_1_BASE_W_PERCENT) - (AppG.coinW >> 1);
            int right1StackY = destCenterY + (int) (scaledBoxH * CS_RIGHT_1_BASE_H_PERCENT) - (AppG.coinH >> 1);

            // right 2nd coin stack
            int right2StackX = destCenterX + (int) (myW * CS_RIGHT_2_BASE_W_PERCENT) - (AppG.coinW >> 1);
            // Starts from right1StackY, which is already shifted up by half a coin, then rises by
            // the scaled gap and half a scaled coin height.
            int right2StackY = right1StackY - (int) (scaledBoxH * CS_RIGHT_2_BASE_H_PERCENT) - (coinH >> 1);

            // Each stack coin moves with the chest, using the same 1000 ms and interpolator. It
            // keeps its rung offset, rescaled through coinVdiff.
            for (int i = 0; i < coinStackLeft.length; i++){
                coinStackLeft[i].animate()
                        .translationX(leftStackX)
                        .translationY(leftStackY - i * coinVdiff)
                        .scaleX(targetScale)
                        .scaleY(targetScale)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(1000)
                        .start();
            }

            for (int i = 0; i < coinStackRight1.length; i++){
                coinStackRight1[i].animate()
                        .translationX(right1StackX)
                        .translationY(right1StackY - i * coinVdiff)
                        .scaleX(targetScale)
                        .scaleY(targetScale)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(1000)
                        .start();
            }

            for (int i = 0; i < coinStackRight2.length; i++){
                coinStackRight2[i].animate()
                        .translationX(right2StackX)
                        .translationY(right2StackY - i * coinVdiff)
                        .scaleX(targetScale)
                        .scaleY(targetScale)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(1000)
                        .start();
            }

            // Waits for the 1000 ms move to finish before showing the digits and crediting the
            // coins through the game fragment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int numCoinsAwarded = ScreenPuzzleComplete.NUM_COINS_AWARDED_FOR_CHAPTER_COMPLETE;
                        setNumCoinsAwardedDisplayDigits(destCenterX, destCenterY, numCoinsAwarded);
                        // award coins to player's account
                        mainActivity.screenManager.getFragmentGame().awardCoins(numCoinsAwarded);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Builds "+" followed by exactly three digits, from the hundreds place down: 250 shows +250
     * and 45 shows +045, and any thousands are dropped. This replaces the digits array, which
     * changeNumCoinsAwardedDisplay later reads.
     */
    public void setNumCoinsAwardedDisplayDigits(int centerX, int centerY, int numCoinsAwarded) {
        try {
            this.numCoinsAwarded = numCoinsAwarded;
            digits = new Sprite[4];
            int hundreds = (numCoinsAwarded / 100) % 10;
            int tens = (numCoinsAwarded / 10) % 10;
            int ones = numCoinsAwarded % 10;
            digits[0] = new Sprite(mainActivity, layoutIBelongTo, AppG.digitW, AppG.digitH, AppG.BM_NAME.DIGIT_PLUS);
            digits[1] = new Sprite(mainActivity, layoutIBelongTo, AppG.digitW, AppG.digitH, AppG.getNameOfDigit(hundreds));
            digits[2] = new Sprite(mainActivity, layoutIBelongTo, AppG.digitW, AppG.digitH, AppG.getNameOfDigit(tens));
            digits[3] = new Sprite(mainActivity, layoutIBelongTo, AppG.digitW, AppG.digitH, AppG.getNameOfDigit(ones));

            // Total group width: a 100 px digit with a 70 px step gives 100 + 210 = 310, so the
            // group starts 155 px left of center.
            int digitsW = AppG.digitW + 3 * incrWForDigits;

            int x = centerX - (digitsW >> 1);
            int y = centerY - (AppG.digitH >> 1);

            digits[0].addToLayer(x, y, 4);
            digits[0].animateZoomIn(1000);
            x += incrWForDigits;
            digits[1].addToLayer(x, y, 4);
            digits[1].animateZoomIn(1000);
            x += incrWForDigits;
            digits[2].addToLayer(x, y, 4);
            digits[2].animateZoomIn(1000);
            x += incrWForDigits;
            digits[3].addToLayer(x, y, 4);
            digits[3].animateZoomIn(1000);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Needs setNumCoinsAwardedDisplayDigits to have run first. It recovers the group's center by
     * adding back half the width and height that were subtracted when digits[0] was placed.
     */
    public void changeNumCoinsAwardedDisplay(final int newNumCoinsValue){
        try {
            int digitsW = AppG.digitW + 3 * incrWForDigits;
            final int numCoinsDigitsCenterX = (int)digits[0].getX() + (digitsW >> 1);
            final int numCoinsDigitsCenterY = (int)digits[0].getY() + (AppG.digitH >> 1);
            // first zoom out & remove
            for (int i = 0; i < digits.length; i++){
                final int finalI = i;
                digits[finalI].setSpriteListener(new SpriteListener() {
                    @Override
                    public void onAnimationEnd() {
                        layoutIBelongTo.removeView(digits[finalI]);
                        // Only the last digit's zoom-out end triggers the rebuild at the same
                        // center, so the new value appears once that sprite is gone.
                        if (finalI == digits.length - 1){
                            setNumCoinsAwardedDisplayDigits(numCoinsDigitsCenterX, numCoinsDigitsCenterY, newNumCoinsValue);
                        }
                    }
                });
                digits[finalI].animateZoomOut(MILLIS_DIGIT_ZOOM_OUT);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Drops every runnable still queued on handler: coin launches, stack additions, the completion
     * callback and the award step. View animations already running are left alone.
     */
    public void dismissBox(){
        try {
            handler.removeCallbacksAndMessages(null);
        }catch (Exception e){e.printStackTrace();}
    }
}
