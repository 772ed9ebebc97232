/*
 * Image view that paints one named bitmap through AppG.drawBitmap at its own origin instead of the
 * standard image drawing, at a size fixed by the layout params built in the constructor. A Sprite
 * is built detached. It is then placed in the layout given at construction with addToLayer,
 * anchored at its centre, or addToLayerAtBase, anchored at its bottom centre, and driven by one of
 * the animation helpers. Most helpers use ViewPropertyAnimator and call the optional
 * SpriteListener when the animation ends. Some also remove the sprite from its layout at the end.
 */
package com.obmevia.stringofwords;

import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class Sprite extends AppCompatImageView {
    private static final String TAG = "Sprite";
    private AppG.BM_NAME bmName;
    private int myW;
    private int myH;
    private MainActivity mainActivity;
    private RelativeLayout layoutIBelongTo;
    private static final long MILLIS_TO_FADE_IN=350;
    private static final long MILLIS_TO_FADE_OUT=1000;
    private SpriteListener spriteListener;
    /**
     * Built once from the constructor size and reused by every addView, so the sprite always keeps
     * that size.
     */
    private RelativeLayout.LayoutParams imParams;

    //-------------------------------------------------------------------
    //-- Constructor
    //-------------------------------------------------------------------
    public Sprite(MainActivity mainAct,RelativeLayout layoutIBelongTo, int pictureW, int pictureH, AppG.BM_NAME bmName) {
        super(mainAct);

        this.mainActivity=mainAct;
        this.bmName=bmName;
        myW=pictureW;
        myH=pictureH;
        imParams =new RelativeLayout.LayoutParams(myW,myH);
        this.layoutIBelongTo=layoutIBelongTo;
    }

    public void setSpriteListener(SpriteListener listener){
        spriteListener=listener;
    }
    //-------------------------------------------------------------------
    //-- addToLayer:
    //-------------------------------------------------------------------
    public void addToLayer(int x, int y,int visibility) {
        setVisibility(visibility);
        layoutIBelongTo.addView(this, imParams);
        x -= (myW >> 1);
        y -= (myH >> 1);
        setX(x);
        setY(y);
    }
    /**
     * Centres the sprite horizontally on x, with y as its bottom edge: height 60 at y 300 puts its
     * top at 240. It starts GONE, for use with animateZoomInHeight.
     */
    public void addToLayerAtBase(int x,int y){
        setVisibility(View.GONE);
        layoutIBelongTo.addView(this, imParams);
        x -= (myW >> 1);
        y -= myH;
        setX(x);
        setY(y);
    }
    //-------------------------------------------------------------------
    //-- onDraw:
    //-------------------------------------------------------------------
    @Override public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only this bitmap is painted, at the view's own origin.
        AppG.drawBitmap(canvas, bmName, 0, 0);
    }
    //-------------------------------------------------------------------
    //-- animateAppearAndSendTo:
    //-------------------------------------------------------------------
    public void animateAppearAndSendTo(int destX, int destY, long millisToTravel, int rotateDegrees) {
        // Starts at one fifth of full scale about its centre. It then moves its top-left corner,
        // not its centre, to destX and destY while growing to full size and turning by
        // rotateDegrees, with no end callback.
        setVisibility(View.VISIBLE);
        setPivotX(myW >> 1);
        setPivotY(myH >> 1);
        setScaleX(.2f);
        setScaleY(.2f);
        animate().x(destX).y(destY).scaleX(1).scaleY(1).setDuration(millisToTravel).rotationBy(rotateDegrees).start();
    }

    /**
     * Same flight as animateAppearAndSendTo, but it fades to 40% alpha instead of turning.
     */
    public void animateAppearAndSendToAndFadeOut(int destX, int destY, long millisToAnimate) {
        setVisibility(View.VISIBLE);
        setPivotX(myW >> 1);
        setPivotY(myH >> 1);
        setScaleX(.2f);
        setScaleY(.2f);
        // The listener runs before the sprite is removed from its layout, so the callback can
        // still read the sprite's final position.
        animate().alpha(.4f).x(destX).y(destY).scaleX(1).scaleY(1).setDuration(millisToAnimate).withEndAction(new Runnable() {@Override public void run() {
            if(spriteListener!=null){
                spriteListener.onAnimationEnd();
            }
            if(layoutIBelongTo!=null) {
                layoutIBelongTo.removeView(Sprite.this);
            }
        }
        }).start();
    }
    //-------------------------------------------------------------------
    //-- animateZoomIn:
    //-------------------------------------------------------------------
    public void animateZoomIn(long animationMillis) {

        // The overshoot interpolator takes the scale briefly past 1 before settling. The end
        // action, and so the listener, runs only if the animation ends without being cancelled.
        setVisibility(View.VISIBLE);
        setPivotX(myW >> 1);
        setPivotY(myH >> 1);
        setScaleX(.2f);
        setScaleY(.2f);
        animate().scaleX(1).scaleY(1).setDuration(animationMillis).setInterpolator(new OvershootInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                if(spriteListener!=null){
                    spriteListener.onAnimationEnd();
                }
            }
        }).start();
    }


    /**
     * Shrinks to one tenth of full scale about its centre, then hides the sprite and notifies the
     * listener; the sprite stays in its layout.
     */
    public void animateZoomOut(long animationMillis) {
        setPivotX(myW >> 1);
        setPivotY(myH >> 1);
        animate().scaleX(.1f).scaleY(.1f).setDuration(animationMillis).setInterpolator(new OvershootInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                if(spriteListener!=null){
                    spriteListener.onAnimationEnd();
                }
            }
        }).start();
    }
    /**
     * The pivot sits at the bottom centre, so the sprite grows upward from its base, matching
     * addToLayerAtBase.
     */
    public void animateZoomInHeight(long animationMillis) {
        setVisibility(View.VISIBLE);
        setPivotX(myW >> 1);
        setPivotY(myH);
        setScaleX(.2f);
        setScaleY(.2f);
        animate().scaleX(1).scaleY(1).setDuration(animationMillis).setInterpolator(new OvershootInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                if(spriteListener!=null){
                    spriteListener.onAnimationEnd();
                }
            }
        }).start();
    }

    //-------------------------------------------------------------------
    //-- animateFadeInAndSpin:
    //-------------------------------------------------------------------
    public void animateFadeInAndSpin(){
        // The current top-left X and Y are passed in as a centre, so after adding, the sprite sits
        // half its width left and half its height up from where it was. It must not already be
        // attached.
        addToLayer((int)getX(),(int)getY(),View.GONE);
        setPivotX(imParams.width >> 1);
        setPivotY(imParams.height >> 1);
        setAlpha(0);
        setVisibility(View.VISIBLE);
        invalidate();
        // Fades in while turning half a turn over 350 ms, then chains straight into the fly-out.
        animate().alpha(1).rotationBy(180).setDuration(MILLIS_TO_FADE_IN).withEndAction(new Runnable() {@Override public void run() {animateOutAtRandomAngleAndFadeOut();}}).start();
    }
    //-------------------------------------------------------------------
    //-- animateOutAtRandomAngleAndFadeOut:
    //-------------------------------------------------------------------
    private void animateOutAtRandomAngleAndFadeOut(){
        // Flies three widths in a random direction: width 40 gives a distance of 120, and an angle
        // of 90 degrees gives deltaX near 0 and deltaY 120, which is straight down because screen
        // Y grows downward.
        int distance = myW * 3;
        int randomAngleInDegrees = AppUtils.rndInt(359);
        double angleInRadians = ((double)randomAngleInDegrees) * Math.PI / 180;
        double deltaX=Math.cos(angleInRadians) * distance;
        double deltaY=Math.sin(angleInRadians) * distance;
        // Turns another half turn while fading out over 1000 ms, then removes itself from its
        // layout.
        animate().alpha(0).rotationBy(180).translationXBy((float)deltaX).translationYBy((float)deltaY).setDuration(MILLIS_TO_FADE_OUT).withEndAction(new Runnable() {@Override public void run() {
            if(layoutIBelongTo!=null) {
                layoutIBelongTo.removeView(Sprite.this);
            }
        }}).start();
    }

    /**
     * Uses the older view Animation framework, which moves only the drawing and leaves the view's
     * X and Y unchanged. spriteListener is called without a null check, so a listener must be set
     * before this runs.
     */
    public void animateToDestWithArc(int destX, int destY, long animationMillis) {
        AnimationSet mySet=new AnimationSet(true);
        setVisibility(View.VISIBLE);
        ArcTranslate arcTranslate;
        float startYWithThisY=destY;
        arcTranslate=new ArcTranslate(animationMillis,0,0,0,(float)(destX-getX()),0,((float)(startYWithThisY-getY()))*-1,0,0,0,(float)(destY-getY()));
        arcTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                spriteListener.onAnimationEnd();
            }
        });

        AlphaAnimation myAlpha=new AlphaAnimation(1,.6f);
        myAlpha.setDuration(animationMillis);

        mySet.addAnimation(arcTranslate);
        mySet.addAnimation(myAlpha);

        // Set on the whole set, this one interpolator eases both the arc and the fade together.
        mySet.setInterpolator(new AccelerateDecelerateInterpolator());

        this.startAnimation(mySet);

    }


}
