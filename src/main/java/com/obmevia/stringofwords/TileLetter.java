/*
 * Draws one letter tile as an image view: a back bitmap, then an overlay chosen by tile type and
 * highlight, then the letter centered on top. Text paints, the text baseline and the layout size
 * are computed once in the constructor from the tile size in AppG. addToLayer adds the tile to a
 * RelativeLayout and positions it with setX/setY. Setters only change fields, so callers must
 * invalidate to redraw. animateFlip turns the tile edge-on around its Y axis and swaps the tile
 * type at the midpoint.
 */
package com.obmevia.stringofwords;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class TileLetter extends AppCompatImageView {
    @SuppressWarnings("unused")
    private static final String TAG = "TileLetter";
    private Paint paintTextColorDark;
    private Paint paintTextColorLight;
    private MainActivity mainActivity;
    /**
     * EMPTY_VAL marks "no letter"; onDraw skips the text while the value equals it.
     */
    private char value = TileLetter.EMPTY_VAL;
    /**
     * The default PLACEHOLDER type draws the placeholder bitmap without the letter back.
     */
    private TILE_TYPE tileType = TILE_TYPE.PLACEHOLDER;
    /**
     * While set, the highlight overlay replaces the type color for every type except PLACEHOLDER.
     */
    public boolean highlighted = false;
    private boolean animatingFlip = false;
    /**
     * Toggled at each flip midpoint; only animateFlipOLD reads it, to pick the horizontal mirror.
     */
    private boolean faceDown = false;
    private static final int NUM_STARS = 1;
    private Handler handler;
    int centerX;
    private int centerY;
    int textY;
    private RelativeLayout layoutIBelongTo;
    private int ulx;
    private int uly;
    private RelativeLayout.LayoutParams imParams;
    public static final char EMPTY_VAL = '+';

    public TileLetter(MainActivity activity) {
        super(activity);
        this.mainActivity = activity;
        this.paintTextColorDark = new Paint();
        this.paintTextColorDark.setColor(this.mainActivity.getResources().getColor(R.color.TEXT_SMALL_TILE_DARK));
        // Text is half the tile height, e.g. tileH 100 gives size 50.
        this.paintTextColorDark.setTextSize((int) (AppG.tileH * 0.5f));
        this.paintTextColorDark.setAntiAlias(true);
        this.paintTextColorDark.setTextAlign(Paint.Align.CENTER);
        this.paintTextColorDark.setTypeface(AppG.tfTile);

        // The copy keeps size, centering and typeface, so both paints share the same textY and
        // only the color differs.
        this.paintTextColorLight = new Paint(this.paintTextColorDark);
        this.paintTextColorLight.setColor(this.mainActivity.getResources().getColor(R.color.TEXT_SMALL_TILE_LIGHT));


        // With center-aligned paint, centerX is the horizontal text anchor, e.g. tileW 90 gives
        // 45.
        this.centerX = (AppG.tileW >> 1);
        this.centerY = (AppG.tileH >> 1);
        // vertically center the text baseline in the tile
        this.textY = (int) ((AppG.tileH >> 1) - ((this.paintTextColorDark.descent() + this.paintTextColorDark.ascent()) / 2)) ;

        // A fixed tile-sized params object that addToLayer reuses.
        this.imParams = new RelativeLayout.LayoutParams(AppG.tileW, AppG.tileH);

        // Bound to the main looper so the flip's midpoint runnable runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void addToLayer(RelativeLayout layout, int x, int y) {
        this.layoutIBelongTo = layout;

        layout.addView(this, this.imParams);

        this.setX(x);
        this.setY(y);
    }

    public void setLetter(char letter) {
        // Stored upper-cased; EMPTY_VAL is unchanged by toUpperCase, so clearing still works.
        this.value = Character.toUpperCase(letter);
    }

    public void setTileType(TILE_TYPE type) {
        this.tileType = type;
    }

    public TILE_TYPE getTileType() {
        return this.tileType;
    }

    public void setHighlightedState(boolean on) {
        this.highlighted = on;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (canvas == null) {
            return;
        }
        try {
            if (TILE_TYPE.PLACEHOLDER != this.tileType) {
                AppG.drawBitmap(canvas, AppG.BM_NAME.TILE_LETTER_BACK, 0, 0);
            }

            Paint useThisPaint = this.paintTextColorDark;

            // Highlight takes priority over type color, but the text paint stays dark, so a
            // highlighted CORRECT tile draws dark text.
            if (this.highlighted && TileLetter.TILE_TYPE.PLACEHOLDER != this.tileType) {
                AppG.drawBitmap(canvas, AppG.BM_NAME.TILE_LETTER_WHITE, 0, 0);
            } else if (TILE_TYPE.INCORRECT == this.tileType) {
                AppG.drawBitmap(canvas, AppG.BM_NAME.TILE_LETTER_YELLOW, 0, 0);
            } else if (TILE_TYPE.CORRECT == this.tileType) {
                AppG.drawBitmap(canvas, AppG.BM_NAME.TILE_LETTER_BLUE, 0, 0);
                useThisPaint = this.paintTextColorLight;
            } else if (TILE_TYPE.PLACEHOLDER == this.tileType) {
                AppG.drawBitmap(canvas, AppG.BM_NAME.TILE_PLACEHOLDER, 0, 0);
            }

            if (EMPTY_VAL != this.value) {
                canvas.drawText("" + this.value, this.centerX, this.textY, useThisPaint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // rotate to the edge, switch the tile type, then rotate back from the other side
    public void animateFlip(final TILE_TYPE typeAfterFlip, long times, boolean allTransparentTiles) {
        // Each half of the flip takes half the time, e.g. 600 gives 300 ms per half; odd values
        // lose 1 ms to the shift.
        final long halfTime = times >> 1;
        this.invalidate();
        // Clearing the listener stops a listener left on the view's animator from firing for this
        // rotation.
        this.animate().setListener(null).rotationY(90).setDuration(halfTime).start();
        // The midpoint is timed with postDelayed for the same halfTime rather than an end callback
        // on the first rotation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTileType(typeAfterFlip);

                faceDown = !faceDown;

                invalidate();

                // Jumping to -90 makes the second half turn from the opposite edge back to 0, so
                // the face is never shown mirrored.
                setRotationY(-90);
                animate().setListener(null).rotationY(0).setDuration(halfTime).start();
            }
        }, halfTime);
    }

    /**
     * Rotates by -90 twice from the current angle and mirrors scaleX at the midpoint so the
     * reverse side draws unmirrored; animatingFlip stays true until the second rotation ends.
     */
    public void animateFlipOLD(final TILE_TYPE typeAfterFlip, long times, boolean allTransparentTiles) {
        this.animatingFlip = true;
        final long halfTime = times >> 1;
        this.invalidate();
        this.animate().setListener(null).rotationYBy(-90).setDuration(halfTime).withEndAction( new Runnable() {
            @Override
            public void run() {
                setTileType(typeAfterFlip);
                if (faceDown) {
                    setScaleX(1);
                } else {
                    setScaleX(-1);
                }
                faceDown = !faceDown;

                invalidate();

                animate().setListener(null).rotationYBy(-90).setDuration(halfTime).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animatingFlip = false;

                        invalidate();
                    }
                });
            }
        });
    }

    /**
     * Unlike resetToInitialFreshState, this leaves an INCORRECT tile (yellow overlay) rather than
     * a placeholder.
     */
    public void clearValue() {
        this.setLetter(TileLetter.EMPTY_VAL);
        this.setTileType(TileLetter.TILE_TYPE.INCORRECT);
    }

    public void resetToInitialFreshState() {
        this.setLetter(TileLetter.EMPTY_VAL);
        this.setTileType(TileLetter.TILE_TYPE.PLACEHOLDER);
    }

    public enum TILE_TYPE {
        CORRECT,
        INCORRECT,
        PLACEHOLDER
    }

    /**
     * Tile center in the parent layout's coordinates: the view position plus the half-size
     * offsets.
     */
    public Point getStarLaunchCenterPoint() {
        Point p = new Point();
        p.set((int) (this.getX() + this.centerX), (int) (this.getY() + this.centerY));
        return p;
    }
}
