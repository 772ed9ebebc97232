/*
 * Draws the current clue on its own view: the clue background bitmap, the clue text centered in
 * the clue box and numbered from 1, and a label taken from the CLUE string. Layout values are base
 * measurements multiplied by AppG.scaleFactor in the constructor. The view takes the size of the
 * background bitmap. setClue stores new text and requests a redraw.
 */
package com.obmevia.stringofwords;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class ClueDisplay extends AppCompatImageView {
    private static final String TAG = "ClueDisplay";
    private MainActivity mainActivity;
    private int clueIdx;
    private String clueStr;

    private RelativeLayout.LayoutParams imParams;

    private Paint paintTextClue;

    int totalWidth, totalHeight;
    int textY;
    private int clueBoxH = 138;
    private int centerXOfClueRect = 431;
    private int topOfClueBoxRelativeToTopOfGraphic = 44;
    private int centerClueLabelX = 129;
    private int centerClueLabelY = 62;

    public ClueDisplay( MainActivity mainActivity) {
        super(mainActivity);

        this.mainActivity = mainActivity;

        // With scaleFactor 2 the box height becomes 276, and the text size becomes 276 × 0.32 =
        // 88.32, cut to 88.
        clueBoxH = (int)(138*AppG.scaleFactor);
        centerXOfClueRect = (int)(centerXOfClueRect * AppG.scaleFactor);
        topOfClueBoxRelativeToTopOfGraphic = (int) (topOfClueBoxRelativeToTopOfGraphic*AppG.scaleFactor);
        centerClueLabelX = (int)(centerClueLabelX * AppG.scaleFactor);
        centerClueLabelY =(int) (centerClueLabelY * AppG.scaleFactor);

        paintTextClue = new Paint();
        paintTextClue.setColor(mainActivity.getResources().getColor(R.color.TEXT_CLUE_STR));

        paintTextClue.setTextSize((int) (clueBoxH * .32f));
        paintTextClue.setAntiAlias(true);
        paintTextClue.setTextAlign(Paint.Align.CENTER);
        paintTextClue.setTypeface(AppG.tfUI);

        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and puts the text's vertical middle on the box's center line.
        textY = (int) (topOfClueBoxRelativeToTopOfGraphic + (clueBoxH>>1) - (paintTextClue.descent() + paintTextClue.ascent()) / 2);

        totalWidth = AppG.getBitmapW(AppG.BM_NAME.CLUE_BACKGROUND);
        totalHeight = AppG.getBitmapH(AppG.BM_NAME.CLUE_BACKGROUND);

        imParams = new RelativeLayout.LayoutParams(totalWidth, totalHeight);

    }

    public void addToLayer(RelativeLayout rlGame, int x, int y) {
        rlGame.addView(this, imParams);
        setX(x);
        setY(y);
    }


    public void setClue(int _clueIdx, String _clueStr) {
        // Null or blank text empties clueStr but returns before updating clueIdx or calling
        // invalidate, so no redraw is requested.
        if (null==_clueStr || _clueStr.trim().length()==0) { clueStr = ""; return; }

        clueStr = _clueStr;
        clueIdx = _clueIdx;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
    if (null==c) return;
        try {
            AppG.drawBitmap(c, AppG.BM_NAME.CLUE_BACKGROUND, 0, 0);

            // The index is shown plus one, so clueIdx 0 draws "1. " before the text. Both texts
            // use the centered paint, so their X values are center points.
            c.drawText((clueIdx+1) + ". " + clueStr, centerXOfClueRect, textY, paintTextClue);

            c.drawText(mainActivity.getString(R.string.CLUE), centerClueLabelX, centerClueLabelY, paintTextClue);

        }catch (Exception e) { e.printStackTrace(); }
    }
}
