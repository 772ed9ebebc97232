/*
 * On-screen keyboard key that draws an on/off bitmap with its letter or "DEL". Pressing lights the
 * key, shows the TypewriterKeyVirtual popup above it and plays a sound. Releasing hides the popup
 * and calls the click listener. The delete key also posts a long-press runnable on press; if it
 * runs first, it calls the long-press listener and the release calls nothing. Top- and bottom-row
 * keys have extra height, and a top-row key extends upward, so the touch area is larger than the
 * drawn key.
 */
package com.obmevia.stringofwords;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class TypewriterKey extends AppCompatImageView {
    private static final String TAG = "TypewriterKey";
    private MainActivity mainActivity;
    private char keyValue;
    private int rowIdx;
    /**
     * How long delete must be held before the long-press listener fires.
     */
    private static final long MILLIS_FOR_LONG_PRESS = 700L;

    private RelativeLayout layoutIBelongTo;
    private TypewriterKeyVirtual virtualKey;
    private boolean stateOn = false;
    public static final int ROW_TOP = 0;
    public static final int ROW_MIDDLE = 1;
    public static final int ROW_BOTTOM = 2;

    /**
     * Delete is keyed by '-', which upper-casing leaves unchanged.
     */
    public static final char DELETE_CHAR = '-';

    int centerX;
    private int textY;
    private int delTextY;

    private Handler handler;
    private Runnable mLongPressed;
    private boolean longPressFired = false;

    private int extraH;
    private int extraW;
    private int myW;
    private int myH;
    private int myExtendedH;
    private int myExtendedW;


    private CustomButtonClickListener customButtonClickListener;
    private CustomButtonClickListener customLongPressListener;

    private RelativeLayout.LayoutParams imParams;

    public TypewriterKey(MainActivity activity, char val, int row, TypewriterKeyVirtual virtualKey) {
        super(activity);

        this.mainActivity = activity;
        this.virtualKey = virtualKey;
        this.keyValue = Character.toUpperCase(val);
        this.rowIdx = row;

        // E.g. keyH 100 and keyW 80 give extraH 30 and extraW 40, so the extended size is 120 x
        // 130.
        this.extraH = (int) (AppG.keyH * 0.3f);
        this.extraW = (int) (AppG.keyW * 0.5f);
        this.myW = AppG.keyW;
        this.myH = AppG.keyH;
        this.myExtendedH = this.extraH + this.myH;
        this.myExtendedW = this.extraW + this.myW;

        this.centerX = (this.myW >> 1);
        this.textY = (int) ((this.myH >> 1) - ((AppG.paintTypewriterText.descent() + AppG.paintTypewriterText.ascent()) / 2)) ;
        // A top-row view is moved up by extraH in addToLayer, so the baseline moves down by the
        // same amount to stay on the drawn key.
        if (ROW_TOP == this.rowIdx) {
            this.textY += this.extraH;
        }
        // The DEL baseline uses the tiny paint and gets no top-row shift.
        this.delTextY = (int) ((this.myH >> 1) - ((AppG.paintTypewriterTextTiny.descent() + AppG.paintTypewriterTextTiny.ascent()) / 2)) ;

        // Delete is wider and taller, 'L' is wider only, top and bottom rows are taller only, and
        // middle-row keys are exact size; the extra area is blank but still inside the view, so it
        // receives touches.
        if (DELETE_CHAR == val) {
            this.myExtendedW = this.myW + this.extraW;
            this.imParams = new RelativeLayout.LayoutParams(this.myExtendedW, this.myExtendedH);
        } else if (('L' == this.keyValue)) {
            this.myExtendedW = this.myW + this.extraW;
            this.imParams = new RelativeLayout.LayoutParams(this.myExtendedW, this.myH);
        } else {
            if ((ROW_TOP == rowIdx) || (ROW_BOTTOM == this.rowIdx)) {
                this.imParams = new RelativeLayout.LayoutParams(this.myW, this.myExtendedH);
            } else {
                this.imParams = new RelativeLayout.LayoutParams(this.myW, this.myH);
            }
        }

        // Only the delete key gets a handler and runnable; every use in onTouchEvent is behind the
        // same DELETE_CHAR check, because other keys leave them null.
        if (DELETE_CHAR == val) {
            //the long press listener
            this.handler = new Handler(Looper.getMainLooper());
            this.mLongPressed = new Runnable() {
                @Override
                public void run() {
                    // Set before the listener runs, so ACTION_UP sees it and skips the click.
                    longPressFired = true;
                    //call the affected custom handler
                    if (null != customLongPressListener) {
                        customLongPressListener.onClick();
                    }
                }
            };
        }
    }

    public char getKeyValue() {
        return this.keyValue;
    }

    public void addToLayer(RelativeLayout layout, int x, int y) {
        this.layoutIBelongTo = layout;

        layout.addView(this, this.imParams);
        this.setX(x);
        // Shifting up by extraH keeps the drawn key at y while the touch area grows above it.
        if (ROW_TOP == this.rowIdx) {
            this.setY(y - this.extraH);
        } else {
            this.setY(y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        try {
            // Matches the upward shift in addToLayer so the bitmap stays at the key's row.
            int topAdjust = 0;
            if (ROW_TOP == this.rowIdx) {
                topAdjust= this.extraH;
            }
            if (this.stateOn) {
                AppG.drawBitmap(canvas, AppG.BM_NAME.BUTTON_TYPEWRITER_ON, 0, topAdjust);
            } else {
                AppG.drawBitmap(canvas, AppG.BM_NAME.BUTTON_TYPEWRITER_OFF, 0, topAdjust);
            }

            if (DELETE_CHAR == this.keyValue) {
                canvas.drawText("DEL", this.centerX, this.delTextY, AppG.paintTypewriterTextTiny);
            } else {
                canvas.drawText("" + this.keyValue, this.centerX, this.textY, AppG.paintTypewriterText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            float dx = event.getX();
            float dy = event.getY();
            switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                if (DELETE_CHAR == this.getKeyValue()) {
                    this.longPressFired = false;
                    // Each press clears the flag and restarts the timer.
                    handler.postDelayed(mLongPressed, MILLIS_FOR_LONG_PRESS);
                }
                this.stateOn = true;
                invalidate();
                addTempKeySoUserCanSeeWhatTheyPressed();
                if (DELETE_CHAR == this.getKeyValue()) {
                    AppSound.playKeySoundBackspace();
                } else {
                    AppSound.playKeySound();
                }
                break;
            case MotionEvent.ACTION_UP:
                this.stateOn = false;
                removeTempKey();
                invalidate();

                //after a long press on delete, the release calls nothing
                if (DELETE_CHAR == this.getKeyValue()) {
                    // A pending long press is cancelled on release; if it already fired, no
                    // listener is called and the method falls through to return true.
                    handler.removeCallbacks(mLongPressed);

                    if (! this.longPressFired) {
                        //call the affected custom handler
                        if (null != this.customButtonClickListener) {
                            this.customButtonClickListener.onClick();
                        }

                        //we did a single click on delete
                        return false;
                    }
                } else {
                    //call the affected custom handler
                    if (null != this.customButtonClickListener) {
                        this.customButtonClickListener.onClick();
                    }
                }

                break;
            // On cancel, the popup is hidden and the timer stopped, but no listener is called.
            case MotionEvent.ACTION_CANCEL:
                this.stateOn = false;
                removeTempKey();
                invalidate();
                if (DELETE_CHAR == this.getKeyValue()) handler.removeCallbacks(mLongPressed);
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returning true after ACTION_DOWN keeps the later events of the gesture coming to this
        // view.
        return true;
    }

    //implement a clickListener
    public void setCustomButtonClickListener(CustomButtonClickListener listener) {
        // Called on every release, except a delete release after the long press has fired.
        this.customButtonClickListener = listener;
    }

    //implement a Long Touch
    public void setLongPressListener(CustomButtonClickListener listener) {
        // Only the delete key's runnable calls this listener.
        this.customLongPressListener = listener;
    }

    private void addTempKeySoUserCanSeeWhatTheyPressed() {
        try {
            // The virtual key passed to the constructor is relabeled with this key's value before
            // it is moved.
            this.virtualKey.setKeyValue(this.keyValue);
            // center the virtual key over this key, kept within the screen
            int virtualKeyX = ((int) this.getX() + this.centerX) - (AppG.virtualKeyW >> 1);
            // E.g. screenWidth 1080, virtualKeyW 200: a key center of 50 gives -50, clamped to 0;
            // a center of 1050 gives 950, clamped to 880.
            if (virtualKeyX < 0) {
                virtualKeyX = 0;
            }
            if ((virtualKeyX + AppG.virtualKeyW) > AppG.screenWidth) {
                virtualKeyX = AppG.screenWidth - AppG.virtualKeyW;
            }
            this.virtualKey.setX(virtualKeyX);
            // Two key heights above this view's y, which for a top-row key already includes the
            // extraH shift.
            this.virtualKey.setY((int) (this.getY() - (AppG.keyH * 2)));
            this.virtualKey.setVisibility(View.VISIBLE);
            // Brought to front so it draws over neighboring keys.
            this.virtualKey.bringToFront();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the popup without removing it; a null reference is logged, and the popup is hidden
     * only when both are set, and layoutIBelongTo is set only by addToLayer.
     */
    private void removeTempKey() {
        try {
            if (null == this.virtualKey) {
                AppUtils.log(TAG, "removeTempKey: virtualKey is null!!!!");
            }
            if (null == this.layoutIBelongTo) {
                AppUtils.log(TAG, "removeTempKey: layoutIBelongTo is null!!!!");
            }
            if (null != this.virtualKey && null != this.layoutIBelongTo) {
                this.virtualKey.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
