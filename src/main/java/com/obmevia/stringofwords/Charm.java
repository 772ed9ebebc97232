/*
 * A small star or dot image that falls from a home position to just below the bottom of the
 * screen. setCharmType picks its size, its drawable and, for stars, a random tilt. addToLayer adds
 * it at that size, setHome places it and sets a destination straight below, and startMoving runs
 * the fall. When a fall ends without being cancelled, the listener hands the charm to
 * managerCharm.onCharmReachedDest.
 */
package com.obmevia.stringofwords;

import android.animation.Animator;
import android.graphics.Point;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class Charm extends AppCompatImageView {
    private static final String TAG = "Charm";
    public enum CHARM_TYPE {STAR_GOLD, STAR_RED, DOT_GOLD, DOT_RED};
    private CHARM_TYPE charmType;



    MainActivity mainActivity;

    Animator.AnimatorListener charmAnimationListener;

    Point ulHome;

    Point ulDest;

    RelativeLayout.LayoutParams imParams;

    ManagerCharm managerCharm;

    long dropTimeMillis = 4000;

    /**
     * This flag is true only between onAnimationCancel and the onAnimationEnd that the animator
     * delivers right after it.
     */
    private boolean fallCancelled = false;

    /**
     * Stars get one of these angles, in degrees, at random; setCharmType does not rotate dots.
     */
    private int [] rotations = {0,10,20,30,-10,-20,-25};

    public Charm( MainActivity mainActivity, ManagerCharm managerCharm, CHARM_TYPE _charmType) {
        super(mainActivity);

        this.mainActivity = mainActivity;
        this.managerCharm = managerCharm;

        setCharmType(_charmType);


        ulHome = new Point();
        ulDest = new Point();

        charmAnimationListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Tells managerCharm the fall is done so it can deal with the finished charm. A
                // cancelled fall also ends here, and is not reported.
                Charm.super.onAnimationEnd();
                if (fallCancelled) { fallCancelled = false; return; }
                Charm.this.managerCharm.onCharmReachedDest(Charm.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) { fallCancelled = true; }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        };


    }


    public void setCharmType(CHARM_TYPE _charmType) {
        charmType = _charmType;

        if (CHARM_TYPE.STAR_GOLD==charmType || CHARM_TYPE.STAR_RED==charmType) {
            setSize(AppG.starW, AppG.starH);

            setRotation(rotations[AppUtils.rndInt(rotations.length)]);
        }
        else if (CHARM_TYPE.DOT_GOLD==charmType || CHARM_TYPE.DOT_RED==charmType) {
            // Dots are half the star size, since >>1 halves: starW 40 gives 20.
            setSize(AppG.starW>>1, AppG.starH>>1);
        }

        setDrawableBasedOnType();
    }

    public void stopAnimation() {
        animate().cancel();
    }

    public void setSize(int w, int h) {

        // Only stores the params, which size the view when addToLayer adds it. A later size change
        // does not resize a charm that is already added.
        imParams = new RelativeLayout.LayoutParams(w, h);
    }

    public void setHome(Point _ulHome) {
        ulHome.x = _ulHome.x;
        ulHome.y = _ulHome.y;

        setX(_ulHome.x);
        setY(_ulHome.y);

        setPivotX(getWidth()/2);
        setPivotY(getHeight()/2);

        ulDest.x = _ulHome.x;
        // The destination keeps the home X and lies 20 pixels plus the charm's height below the
        // screen bottom, so the charm is fully out of view when the fall ends.
        ulDest.y = AppG.screenHeight + getHeight()+20;
    }


    public void addToLayer(RelativeLayout rlGame) {
        rlGame.addView(this, imParams);
    }

    private void setDrawableBasedOnType() {
        switch (charmType) {
            case STAR_GOLD:
                setImageResource(R.drawable.star_small);
                break;
            case STAR_RED:
                setImageResource(R.drawable.star_small_red);
                break;
            case DOT_GOLD:
                setImageResource(R.drawable.circle);
                break;
            case DOT_RED:
                setImageResource(R.drawable.circle_red);
                break;
            default:break;

        }
    }

    private void animateToDestActual() {
        // Cancelling first means a restart sends cancel and then end to the listener, which skips
        // the report for the old fall.
        animate().cancel();

        // x and y animate to absolute positions, so the fall always ends at ulDest from wherever
        // the charm is.
        animate().x(ulDest.x).y(ulDest.y).
                setDuration(dropTimeMillis).
                setInterpolator(new AccelerateDecelerateInterpolator()).
                setListener(charmAnimationListener).start();
    }

    public void startMoving(long _dropTimeMillis) {
        dropTimeMillis = _dropTimeMillis;

        animateToDestActual();
    }

}
