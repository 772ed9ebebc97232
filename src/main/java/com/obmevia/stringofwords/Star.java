/*
 * Star image that adds itself, hidden and centred on the given point, to the layout passed at
 * construction. startAnimation re-centres it on a new point and fades it in while turning half a
 * turn. After the same 350 ms it posts animateOut, which sends the star three widths at a random
 * angle while it turns again and fades out.
 */
package com.obmevia.stringofwords;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class Star extends AppCompatImageView {
    private static final String TAG = "Star";
    private int myW;
    private int myH;
    private int hypotenuse;
    private MainActivity mainActivity;
    private RelativeLayout layoutIBelongTo;
    private static final long MILLIS_TO_FADE_IN=350;
    private static final long MILLIS_TO_FADE_OUT=1000;
    private RelativeLayout.LayoutParams imParams;

    //-------------------------------------------------------------------
    //-- Constructor
    //-------------------------------------------------------------------
    public Star(MainActivity mainAct,RelativeLayout layoutIBelongTo,int x, int y) {
        super(mainAct);
        this.mainActivity=mainAct;
        myW=AppG.starW;
        myH=AppG.starH;

        // Distance of the fly-out, three star widths.
        hypotenuse = myW * 3;
        imParams =new RelativeLayout.LayoutParams(myW,myH);
        this.layoutIBelongTo=layoutIBelongTo;
        setImageResource(R.drawable.star);
        setVisibility(View.GONE);
        this.layoutIBelongTo.addView(this, imParams);
        x -= (myW >> 1);
        y -= (myH >> 1);
        setX(x);
        setY(y);
        setPivotX(imParams.width >> 1);
        setPivotY(imParams.height >> 1);
    }
    //-------------------------------------------------------------------
    //-- startAnimation:
    //-------------------------------------------------------------------
    public void startAnimation(final int starIndex,int xDesired,int  yDesired){
        xDesired -= (myW >> 1);
        yDesired -= (myH >> 1);
        setX(xDesired);
        setY(yDesired);
        setAlpha(0);
        setVisibility(View.VISIBLE);
        animate().alpha(1).rotationBy(180).setDuration(MILLIS_TO_FADE_IN).start();
        // The delay equals the fade-in duration, so the fly-out begins as the fade-in ends.
        Handler h=new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateOut(starIndex);
            }
        }, MILLIS_TO_FADE_IN);
    }
    //-------------------------------------------------------------------
    //-- animateOut:
    //-------------------------------------------------------------------
    private void animateOut(int starIndex){
        int randomAngleInDegrees = AppUtils.rndInt(359);
        double angleInRadians = ((double)randomAngleInDegrees) * Math.PI / 180;
        double deltaX=Math.cos(angleInRadians) * hypotenuse;
        double deltaY=Math.sin(angleInRadians) * hypotenuse;
        double useX;

        // If the fly-out would pass the right screen edge, the X shift is replaced: with screen
        // width 1080, X 1000 and deltaX 120, 1120 exceeds 1080, so useX is 1080 - 120 - 1000 = -40
        // and the star drifts 40 left instead.
        if(getX()+deltaX>AppG.screenWidth){
            useX=AppG.screenWidth-deltaX-getX();
        }
        else{
            useX=deltaX;
        }
        animate().alpha(0).rotationBy(180).translationXBy((float)useX).translationYBy((float)deltaY).setDuration(MILLIS_TO_FADE_OUT).start();
    }
}
