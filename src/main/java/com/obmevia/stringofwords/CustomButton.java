package com.obmevia.stringofwords;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

///////////////////////////////////////////////////////////////////////////////////
//
// The custom button class. It manages all types of buttons in the game
//
///////////////////////////////////////////////////////////////////////////////////
public class CustomButton extends AppCompatImageView {
    /**
     * Size, centre and text baseline are fixed in the constructor from the AppG values for the
     * button type. Changing those AppG sizes later does not resize a button that already exists.
     */
    private static final String TAG = "CustomButton";
    /**
     * BUTTON_TYPE picks the size and background bitmap, and BUTTON_LABEL_TYPE picks what is drawn
     * on top. SETTINGS and VIDEO_REWARD labels draw nothing, and VIDEO_REWARD buttons draw no
     * background.
     */
    public enum BUTTON_TYPE { UI, PREV_NEXT, HINT, VIDEO_REWARD };
    public enum BUTTON_LABEL_TYPE { BACK, SETTINGS, TEXT, VIDEO_REWARD };

    private MainActivity mainActivity;

    // what are we dealing with...
    private BUTTON_TYPE buttonType;

    // the label text
    private String text;

    private BUTTON_LABEL_TYPE buttonLabelType;

    // layout size of the button
    private RelativeLayout.LayoutParams imParams;

    private int centerX, centerY;

    private int textY;

    private int buttonW, buttonH;

    private CustomButtonClickListener customButtonClickListener;
    /**
     * True from ACTION_DOWN until ACTION_UP, and picks the ON or OFF background bitmap.
     */
    private boolean stateOn;

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ///////////////////////////////////////////////////////////////////////////////
    public CustomButton(MainActivity mainActivity, String text, BUTTON_TYPE buttonType, BUTTON_LABEL_TYPE buttonLabelType) {
        // A type that matches none of the branches below (only null can) leaves width, height and
        // centre at 0, so the layout is 0 by 0.
        super(mainActivity);

        // not pressed yet
        stateOn = false;

        this.mainActivity = mainActivity;
        this.buttonType = buttonType;
        this.text = text;
        this.buttonLabelType = buttonLabelType;

        // assign width and height dependent on type of button
        if (BUTTON_TYPE.PREV_NEXT == buttonType) {
            centerX = AppG.buttonPrevW >> 1;
            centerY = AppG.buttonPrevH >> 1;

            // This baseline centres the text vertically. Ascent is negative, so subtracting the
            // average of descent and ascent moves the baseline down. Example: height 100, ascent
            // -30 and descent 10 give 50 - (-10) = 60.
            textY = (int) ((((AppG.buttonPrevH >> 1) - ((AppG.paintButtonText.descent() + AppG.paintButtonText.ascent()) / 2.0f))));

            // set our size
            buttonW = AppG.buttonPrevW;
            buttonH = AppG.buttonPrevH;

        } else if (BUTTON_TYPE.HINT == buttonType) {
            centerX = AppG.buttonHintW >> 1;
            centerY = AppG.buttonHintH >> 1;

            // HINT text is drawn with paintButtonTextBigger, but this baseline uses the
            // paintButtonText metrics.
            textY = (int) ((((AppG.buttonHintH >> 1) - ((AppG.paintButtonText.descent() + AppG.paintButtonText.ascent()) / 2.0f))));

            // set our size
            buttonW = AppG.buttonHintW;
            buttonH = AppG.buttonHintH;

        } else if (BUTTON_TYPE.UI == buttonType) {
            centerX = AppG.buttonUIW >> 1;
            centerY = AppG.buttonUIH >> 1;

            textY = (int) ((((AppG.buttonUIH >> 1) - ((AppG.paintButtonText.descent() + AppG.paintButtonText.ascent()) / 2.0f))));

            // set our size
            buttonW = AppG.buttonUIW;
            buttonH = AppG.buttonUIH;

        } else if (BUTTON_TYPE.VIDEO_REWARD == buttonType) {
            centerX = AppG.buttonLobbyVideoW >> 1;
            centerY = AppG.buttonLobbyVideoH >> 1;

            textY = (int) ((((AppG.buttonLobbyVideoH >> 1) - ((AppG.paintButtonText.descent() + AppG.paintButtonText.ascent()) / 2.0f))));

            // set our size
            buttonW = AppG.buttonLobbyVideoW;
            buttonH = AppG.buttonLobbyVideoH;
        }

        // The layout size is fixed here, and addToLayer uses it on every add.
        imParams = new RelativeLayout.LayoutParams(buttonW, buttonH);
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    // Set our listener (callback) to activity
    //
    ///////////////////////////////////////////////////////////////////////////////
    public void setCustomButtonClickListener(CustomButtonClickListener customButtonClickListener) {
        this.customButtonClickListener = customButtonClickListener;
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    // Add the view to this layer
    //      BUTTON    LAYER                 X                    Y
    //
    ///////////////////////////////////////////////////////////////////////////////
    public void addToLayer(RelativeLayout layer, int x, int y) {

        // add our class as a view to our layout
        layer.addView(this, imParams);

        // place ourselves on the layout (the button is centered on this coordinate)
        this.setX(x - (buttonW >> 1));              // take half button width
        // x and y are the centre. A button 200 wide added at x 300 gets its left edge at 200.
        this.setY(y - (buttonH >> 1));              // take half button height
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    // Draw ourselves
    //
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order is background, then label, then the hint coin, so the coin paints over both.
        // The coin's top is buttonH minus its height, which puts its bottom on the view's bottom
        // edge.
        if (null == canvas) return;

        try {
            if (BUTTON_TYPE.PREV_NEXT == buttonType) {

                // display depending on pressed state
                if (stateOn) AppG.drawBitmap(canvas, AppG.BM_NAME.BUTTON_RED_ON, 0, 0);
                else AppG.drawBitmap(canvas, AppG.BM_NAME.BUTTON_RED_OFF, 0, 0);

            } else if (BUTTON_TYPE.HINT == buttonType) {

                // display depending on pressed state
                if (stateOn) AppG.drawBitmap(canvas, AppG.BM_NAME.BUTTON_GREEN_ON, 0, 0);
                else AppG.drawBitmap(canvas, AppG.BM_NAME.BUTTON_GREEN_OFF, 0, 0);

            } else if (BUTTON_TYPE.UI == buttonType) {

                // display depending on pressed state
                if (stateOn) AppG.drawBitmap(canvas, AppG.BM_NAME.BUTTON_UI_ON, 0, 0);
                else AppG.drawBitmap(canvas, AppG.BM_NAME.BUTTON_UI_OFF, 0, 0);

            } else if (BUTTON_TYPE.VIDEO_REWARD == buttonType) {

                // no background drawn for video reward buttons

            }

            // OK, what inside the button
            if (BUTTON_LABEL_TYPE.TEXT == buttonLabelType) {

                // put the text over the button
                if (BUTTON_TYPE.HINT == buttonType) {
                    // drawText puts the text origin at centerX, so the text is centred only when
                    // the paint aligns text to its centre.
                    canvas.drawText(text, centerX, textY, AppG.paintButtonTextBigger);

                } else {
                    canvas.drawText(text, centerX, textY, AppG.paintButtonText);

                }

            } else if (BUTTON_LABEL_TYPE.BACK == buttonLabelType) {

                // put back arrow on the button
                AppG.drawBitmap(canvas, AppG.BM_NAME.ICON_BACK, centerX - (AppG.getBitmapW(AppG.BM_NAME.ICON_BACK) >> 1), centerY - (AppG.getBitmapH(AppG.BM_NAME.ICON_BACK) >> 1));

            } else if (BUTTON_LABEL_TYPE.SETTINGS == buttonLabelType) {


            } else if (BUTTON_LABEL_TYPE.VIDEO_REWARD == buttonLabelType) {

            }

            // hint buttons show a coin
            if (BUTTON_TYPE.HINT == buttonType) {

                // coin - under button
                AppG.drawBitmap(canvas, AppG.BM_NAME.HINT_COIN, centerX - (AppG.getBitmapW(AppG.BM_NAME.HINT_COIN) >> 1), buttonH - AppG.getBitmapH(AppG.BM_NAME.HINT_COIN));

            }

        } catch (Exception e) {
            // If drawing fails, the error is printed and the rest of this frame is skipped.
            e.printStackTrace();
        }
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    // handle button touches
    //
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps this view as the touch target after ACTION_DOWN.
        // Without it ACTION_UP would not arrive and the click would never fire.
        try {

            AppUtils.log(TAG, "onTouchEvent: custombutton");

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    /// button pressed state
                    stateOn = true;
                    invalidate();

                    break;

                case MotionEvent.ACTION_UP:

                    // button released state
                    stateOn = false;
                    // The state is reset and a redraw queued before the callback, so a listener
                    // that hides or replaces the button acts after the OFF state is set.
                    invalidate();

                    // do the callback
                    if (null != this.customButtonClickListener) {
                        this.customButtonClickListener.onClick();
                    }

                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    // Animate the button in over duration from small to big
    //
    ///////////////////////////////////////////////////////////////////////////////
    public void animateZoomIn(long duration) {

        // The pivot is at the centre, so the button grows from its middle rather than its top-left
        // corner. Scale is set to 0.2 before the view becomes visible, so the first frame shown is
        // already small. OvershootInterpolator runs briefly past 1.0 before it settles.
        try {
            // have the items zoom into full size
            this.setPivotX(centerX);
            this.setPivotY(centerY);

            // set scale params to small              and show ourselves
            this.setScaleX(0.2f);
            this.setScaleY(0.2f);
            this.setVisibility(View.VISIBLE);

            // then zoom to normal size
            this.animate()
                    .scaleX(1.0f).scaleY(1.0f)
                    .setDuration(duration)
                    .setInterpolator(new OvershootInterpolator())
                    .start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
