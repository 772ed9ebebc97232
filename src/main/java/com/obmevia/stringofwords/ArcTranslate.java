/*
 * A view animation that moves its view along a curve rather than a straight line. The constructor
 * only stores each coordinate's type and value. initialize, which the animation framework calls
 * before running, resolves them to pixels against the view and parent sizes and builds the start,
 * end and control points. applyTransformation then places the view on a quadratic Bezier curve
 * through those points at each interpolated time.
 */
package com.obmevia.stringofwords;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ArcTranslate extends Animation {

    private final float mFromXValue;
    private final float mToXValue;
    private final float mYValue;
    private final int mFromXType;
    private final int mToXType;
    private final int mYType;
    private final int mFromYType;
    private final float mFromYValue;
    private final int mToYType;
    private final float mToYValue;

    /**
     * start, end and middle are null until initialize runs, and are rebuilt each time it runs.
     */
    private Point start;
    private Point end;

    private Point middle;


    public ArcTranslate(long duration, int fromXType, float fromXValue, int toXType, float toXValue, int yType, float yValue, int fromYType, float fromYValue, int toYType, float toYValue) {
        setDuration(duration);
        mFromXValue = fromXValue;
        mToXValue = toXValue;
        mYValue = yValue;

        mFromXType = fromXType;
        mToXType = toXType;
        mYType = yType;

        mFromYType = fromYType;
        mFromYValue = fromYValue;

        mToYType = toYType;
        mToYValue = toYValue;

    }

    // Quadratic Bezier point at t for the start, control and end values
    private long calcBezier(float t, float start, float control, float end) {
        // At t = 0.5 with start = 0, control = 100 and end = 0, this gives 0.25·0 + 0.5·100 +
        // 0.25·0 = 50. So the curve reaches only half the control value, and results are rounded
        // to whole pixels.
        return Math.round(Math.pow(1-t,2) * start + 2*(1-t)*t*control+ Math.pow(t,2) *end);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();

        // interpolatedTime 0 gives the start point and 1 gives the end. setTranslate replaces the
        // matrix contents rather than adding to them.
        float x = calcBezier(interpolatedTime, start.x, middle.x, end.x);
        float y = calcBezier(interpolatedTime, start.y, middle.y, end.y);

        matrix.setTranslate(x,y);

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        float tempStartX = resolveSize(mFromXType, mFromXValue, width, parentWidth);
        float tempEndX = resolveSize(mToXType, mToXValue, width, parentWidth);

        // Y values are resolved against height and parentHeight.
        float tempStartY = resolveSize(mFromYType, mFromYValue, height, parentHeight);
        float tempEndY = resolveSize(mToYType, mToYValue, height, parentHeight);

        // The control point sits halfway across in X: start 0 and end 200 give midX 100, so the
        // arc is horizontally symmetric.
        float midX = ((tempEndX-tempStartX)/2)+tempStartX;

        float tempMidY = resolveSize(mYType, mYValue, height,parentHeight);

        // Casting to int drops fractions, so each resolved position can lose up to one pixel.
        start = new Point((int)tempStartX, (int)tempStartY);
        end = new Point((int)tempEndX, (int)tempEndY);
        middle = new Point((int)midX, (int)tempMidY);
    }

}
