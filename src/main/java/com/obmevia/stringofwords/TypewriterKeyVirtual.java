/*
 * Draws a popup key: the virtual-key bitmap with a character, or "DEL" for the delete value,
 * centered on it. TypewriterKey relabels it with setKeyValue, then moves, shows and hides it.
 */
package com.obmevia.stringofwords;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class TypewriterKeyVirtual extends AppCompatImageView {
    @SuppressWarnings("unused")
    private static final String TAG = "TypewriterKeyVirtual";
    private MainActivity mainActivity;
    /**
     * Starts as the delete value; the constructor replaces it.
     */
    private char keyValue = TypewriterKey.DELETE_CHAR;
    private int myW;
    private int myH;

    private RelativeLayout layoutIBelongTo;

    int centerX;
    private int textY;
    private int delTextY;

    private RelativeLayout.LayoutParams imParams;

    public TypewriterKeyVirtual(MainActivity activity, char keyValue) {
        super(activity);

        this.mainActivity = activity;
        // The constructor upper-cases, but setKeyValue stores the value as given; TypewriterKey
        // passes its already upper-cased value.
        this.keyValue = Character.toUpperCase(keyValue);

        this.myW = AppG.virtualKeyW;
        this.myH = AppG.virtualKeyH;

        this.centerX = (this.myW >> 1);
        // Both baselines are precomputed; onDraw picks one depending on whether the value is
        // delete.
        this.textY = (int) ((this.myH >> 1) - ((AppG.paintVirtualTypewriterText.descent() + AppG.paintVirtualTypewriterText.ascent()) / 2)) ;
        this.delTextY = (int) ((this.myH >> 1) - ((AppG.paintVirtualTypewriterTextTiny.descent() + AppG.paintVirtualTypewriterTextTiny.ascent()) / 2)) ;

        this.imParams = new RelativeLayout.LayoutParams(this.myW, this.myH);
    }

    public void setKeyValue(char val) {
        // Only stores the value; it does not call invalidate.
        this.keyValue = val;
    }

    public void addToLayer(RelativeLayout layout, int x, int y) {
        this.layoutIBelongTo = layout;

        layout.addView(this, this.imParams);
        this.setX(x);
        this.setY(y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        try {
            AppG.drawBitmap(canvas, AppG.BM_NAME.BUTTON_VIRTUAL_KEY, 0, 0);

            if (TypewriterKey.DELETE_CHAR == this.keyValue) {
                canvas.drawText("DEL", this.centerX, this.delTextY, AppG.paintVirtualTypewriterTextTiny);
            } else {
                canvas.drawText("" + this.keyValue, this.centerX, this.textY, AppG.paintVirtualTypewriterText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
