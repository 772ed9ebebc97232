/*
 * Draws one numbered word slot: a back bitmap, a red overlay when empty or a blue overlay with the
 * word right-aligned, and the 1-based index on the left. setWord and setState choose what is
 * drawn. animateColorToSolvedState adds a second TileWord at the same position in the same layout
 * and fades it in over WORD_FADE_IN_MILLIS. When the fade ends, this tile takes the solved word
 * and redraws, and the overlay is removed.
 */
package com.obmevia.stringofwords;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class TileWord extends AppCompatImageView {
    private static final String TAG = "TileWord";
    /**
     * Only WORD_FADE_IN_MILLIS drives an animation here; both constants feed
     * getTimeNeededToRevealANewWord.
     */
    public static final long WORD_FADE_IN_MILLIS = 750L;
    public static final long COLOR_CHANGE_MILLIS = 750L;
    private Paint paintTextWord;
    private Paint paintTextNumber;
    private MainActivity mainActivity;
    /**
     * Null until setWord or setState, so onDraw draws only the back and the number.
     */
    private STATE state;
    private String word;
    private int idx;
    int tileW;
    int tileH;
    private int leftMargin;
    private int rightMargin;
    int textY;
    private TileWord fadeInTile;
    private RelativeLayout layoutIBelongTo;
    private int ulx;
    private int uly;
    private RelativeLayout.LayoutParams imParams;
    private boolean transitioningToCorrectState = false;

    public enum STATE {
        CORRECT,
        EMPTY
    }

    public TileWord(MainActivity activity) {
        super(activity);

        this.mainActivity = activity;

        // Tile size comes from the blue overlay bitmap and sets text sizes, margins and layout
        // params.
        this.tileW = AppG.getBitmapW(AppG.BM_NAME.TILE_WORD_BLUE);
        this.tileH = AppG.getBitmapH(AppG.BM_NAME.TILE_WORD_BLUE);

        this.paintTextWord = new Paint();
        this.paintTextWord.setColor(this.mainActivity.getResources().getColor(R.color.TEXT_WORD_TILE));
        // Word text is 40% of the height and the number 35%, e.g. tileH 100 gives 40 and 35.
        this.paintTextWord.setTextSize((int)(this.tileH * 0.4f));
        this.paintTextWord.setAntiAlias(true);
        // Right alignment makes drawText's x the word's right edge.
        this.paintTextWord.setTextAlign(Paint.Align.RIGHT);
        this.paintTextWord.setTypeface(AppG.tfTile);

        this.paintTextNumber = new Paint(this.paintTextWord);
        this.paintTextNumber.setTextSize((int)(this.tileH * 0.35f));
        this.paintTextNumber.setTextAlign(Paint.Align.LEFT);

        this.leftMargin = (int)(this.tileH * 0.35f);
        // The number reuses this baseline, measured with the larger word paint.
        this.textY = (int) ((this.tileH >> 1) - ((this.paintTextWord.descent() + this.paintTextWord.ascent()) / 2)) ;

        this.imParams = new RelativeLayout.LayoutParams(this.tileW, this.tileH);

        // E.g. tileW 500 gives a margin of 30, so the word ends at x 470.
        this.rightMargin = (int)(this.tileW * 0.06f);
    }

    public void addToLayer(RelativeLayout layout, int x, int y) {
        layout.addView(this, imParams);
        this.setX(x);
        this.setY(y);

        this.layoutIBelongTo = layout;
    }

    public void setWord(String word) {
        // Null or whitespace-only words become EMPTY and draw red.
        if (null == word || 0 == word.trim().length()) {
            this.word = "";
            this.state = STATE.EMPTY;
        } else {
            this.word = word.toUpperCase();
            this.state = STATE.CORRECT;
        }
    }

    public void setIdx(int i) {
        this.idx = i;
    }


    /**
     * Same as setWord, but a non-empty word also ends the transition flag set by
     * animateColorToSolvedState.
     */
    public void setWordWithFadeIn(String word) {
        if (null == word || 0 == word.trim().length()) {
            this.word = "";
            this.state = STATE.EMPTY;
        } else {
            this.word = word.toUpperCase();
            this.state = STATE.CORRECT;
            this.transitioningToCorrectState = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        try {
            AppG.drawBitmap(canvas, AppG.BM_NAME.TILE_WORD_BACK, 0, 0);

            if (STATE.EMPTY == this.state) {
                AppG.drawBitmap(canvas, AppG.BM_NAME.TILE_WORD_RED, 0, 0);
            } else if (STATE.CORRECT == this.state) {
                AppG.drawBitmap(canvas, AppG.BM_NAME.TILE_WORD_BLUE, 0, 0);

                if (null != this.word) {
                    canvas.drawText(this.word, this.tileW - this.rightMargin, this.textY, this.paintTextWord);
                }
            }

            // The 1-based number is drawn in every state, e.g. idx 0 shows "1".
            canvas.drawText("" + (this.idx + 1), this.leftMargin, this.textY, this.paintTextNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setState(STATE newState) {
        this.state = newState;
    }

    public static long getTimeNeededToRevealANewWord() {
        return (TileWord.WORD_FADE_IN_MILLIS + TileWord.COLOR_CHANGE_MILLIS);
    }

    // fades a solved copy of this tile in on top, then takes over its word and removes the copy
    public void animateColorToSolvedState(final String solvedWord) {
        AppUtils.log(TAG, "animateColorToSolvedState: " + solvedWord);

        // Stays true until setWordWithFadeIn receives a non-empty word.
        this.transitioningToCorrectState = true;

        // The overlay is CORRECT but has no word, so during the fade it shows blue with only the
        // number.
        this.fadeInTile = new TileWord(this.mainActivity);
        this.fadeInTile.setIdx(this.idx);
        this.fadeInTile.setState(STATE.CORRECT);
        // Hidden while added and set to zero alpha before becoming visible, so it never appears at
        // full opacity; addToLayer must have been called on this tile first.
        this.fadeInTile.setVisibility(View.GONE);
        this.fadeInTile.addToLayer(this.layoutIBelongTo, (int)this.getX(), (int)this.getY());
        this.fadeInTile.setAlpha(0f);
        this.fadeInTile.setVisibility(View.VISIBLE);

        ViewPropertyAnimator translator = this.fadeInTile.animate().alpha(1.0f).setDuration(TileWord.WORD_FADE_IN_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                setWordWithFadeIn(solvedWord);
                // Removal is posted to the layout, so it runs after the animation end action
                // returns.
                layoutIBelongTo.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutIBelongTo.removeView(fadeInTile);
                    }
                });
                // Redraws this tile with its word, which the overlay's removal uncovers.
                invalidate();
            }
        });
        translator.start();
    }
}
