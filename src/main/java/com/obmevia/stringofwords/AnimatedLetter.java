/*
 * Draws a single letter centred in a fixed-size image view and animates it. The view is added
 * hidden to a RelativeLayout, then startAnimation fades it in while shrinking it to half size and
 * hides it again at the end. The caller's AnimatorListener receives the animation events, and
 * getIsAnimating reports whether a run is in progress. setLetter must be called before the view is
 * drawn.
 */
package com.obmevia.stringofwords;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class AnimatedLetter extends AppCompatImageView {

        private int
                centerX,
                textY,
                myW,
                myH;

        /**
         * Length in milliseconds of the fade-in and shrink.
         */
        public final static long
                MILLIS_TO_FADE_LETTER = 300;

        private String
                letter;

        private Paint
                paintText;

        private MainActivity
                mainActivity;

        private Animator.AnimatorListener
                animateListener;

        private RelativeLayout.LayoutParams
                imParams;

private boolean
        animating = false;

        public AnimatedLetter( MainActivity activity,
                               Animator.AnimatorListener animateListener
        ){

                super(activity);

                mainActivity = activity;

                myW = AppG.animatedLetterW;
                myH = AppG.animatedLetterH;

                imParams = new RelativeLayout.LayoutParams(myW, myH);

                paintText = new Paint();
                paintText.setColor(mainActivity.getResources().getColor(R.color.TEXT_SMALL_TILE_DARK));
                // The text height is half the view height.
                paintText.setTextSize((int) (myH * .5f));
                paintText.setAntiAlias(true);
                paintText.setTextAlign(Paint.Align.CENTER);
                paintText.setTypeface(AppG.tfTile);

                // The horizontal centre, paired with Paint.Align.CENTER so the glyph is centred
                // around it.
                centerX = myW >> 1;
                // Places the baseline so the glyph is centred vertically; ascent is negative, so
                // subtracting the mean of descent and ascent pushes the baseline below the
                // midline. For example, with myH 100, ascent -40 and descent 10, textY = 50 -
                // (-15) = 65.
                textY = (int) ((myH >> 1) - ((paintText.descent() + paintText.ascent()) / 2));

                setAnimateListener( animateListener );
        }

        public void setAnimateListener(Animator.AnimatorListener animateListener) {
                this.animateListener = animateListener;
        }

        public void setLetter( String letter){
                this.letter = letter;
        }

        public void addToLayer( RelativeLayout layout,
                                int xPos, int yPos){
                // Starts hidden so nothing appears until startAnimation runs; the position is
                // applied after the view is added.
                setVisibility(View.GONE);
                layout.addView(this, imParams);
                setX(xPos);
                setY(yPos);
        }

        @Override
        public void onDraw(Canvas canvas) {
                canvas.drawText( letter,
                        centerX, textY, paintText);

        }

        public void startAnimation(){

                // Resets the 0.5 scale left by any earlier run so each run starts from full size.
                setScaleX(1f);
                setScaleY(1f);
                animating = true;
            // Pivoting at the centre keeps the letter shrinking in place rather than toward a
            // corner.
            setPivotX( imParams.width >> 1);
            setPivotY( imParams.height >> 1);

                setAlpha(0f);
                setVisibility(View.VISIBLE);

                invalidate();

                animate()
                        .alpha(1f)
                        .scaleX(.5f)
                        .scaleY(.5f)
                        .setDuration(MILLIS_TO_FADE_LETTER)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener( animateListener )
                        .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                        // The end action clears the flag and hides the view; the
                                        // listener set above also receives its own end callback.
                                        animating = false;
                                        setVisibility(View.GONE);
                                }
                        })

                        .start();
        }

        public boolean getIsAnimating(){
                return animating;
        }

}
