/*
 * Runs a falling "storm" of Charm objects on a layout. createNewStorm builds the requested number
 * of charms. On the main thread, each charm is added to the layout, placed at a random point above
 * the top of the screen and started on a drop of random length. When a charm calls back through
 * onCharmReachedDest, it is reused with a new random type, start point and duration, so the storm
 * keeps going. killStorm stops every charm in the list built by the last createNewStorm, so it
 * must be called after that method.
 */
package com.obmevia.stringofwords;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ManagerCharm {
    /**
     * Built once from the enum values so that picking a random type is only an index into this
     * list.
     */
    private static final List<Charm.CHARM_TYPE> CHARM_VALUES =
            Collections.unmodifiableList(Arrays.asList(Charm.CHARM_TYPE.values()));
    RelativeLayout layout;

    ArrayList<Charm> charms;

    /**
     * The horizontal band for start points: x is startX plus AppUtils.rndInt(endX - startX).
     */
    private int startX, endX;

    /**
     * Drop durations come out between 3000 and 5999 ms, because nextInt(3000) gives 0 to 2999.
     */
    private long minDuration = 3000L;
    private long maxDuration = 6000L;

    Random random;

    MainActivity mainActivity;

    private Handler handler;


    public ManagerCharm(MainActivity mainActivity_, RelativeLayout layout_, int startX_, int endX_){
        mainActivity = mainActivity_;
        random = new Random();
        startX = startX_;
        endX = endX_;
        // Bound to the main looper, so layout and animation work posted here runs on the UI thread
        // whatever thread the caller is on.
        handler = new Handler(Looper.getMainLooper());
        setLayoutToUse(layout_);
    }

    public void setLayoutToUse(RelativeLayout layout_){
        layout = layout_;
    }

    public void createNewStorm(int numCharms_){
        // Each call replaces the list, so killStorm reaches only the charms of the latest storm.
        charms = new ArrayList<>();

        for (int i=0;i<numCharms_;i++) {
            final Charm charm = new Charm(mainActivity, this, getRandomCharmType());
            // The charm goes into the list at once, but its view is added to the layout and set
            // moving only when this runnable runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    charm.addToLayer(layout);
                    charm.setHome(getRandomStartPoint());
                    charm.startMoving(getRandomDropDuration());
                }
            });
            charms.add(charm);
        }
    }

    public void killStorm(){
        for (int i=0;i<charms.size();i++) {
            charms.get(i).stopAnimation();
        }
    }

    /**
     * Recycles a charm that has finished its drop rather than creating a new one.
     */
    public void onCharmReachedDest(final Charm charm) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                charm.setCharmType(getRandomCharmType());
                charm.setHome(getRandomStartPoint());
                charm.startMoving(getRandomDropDuration());
            }
        });
    }


    private Charm.CHARM_TYPE getRandomCharmType(){
        return CHARM_VALUES.get(random.nextInt(CHARM_VALUES.size()));
    }

    private Point getRandomStartPoint(){
        Point startPoint = new Point();
        startPoint.x = startX + AppUtils.rndInt(endX - startX);
        // The start point is above the top edge by starH plus up to half the screen height. With a
        // screenHeight of 1920, y falls between -starH-959 and -starH, which staggers when charms
        // come into view.
        startPoint.y = 0 - AppG.starH - random.nextInt(AppG.screenHeight>>1);
        return startPoint;
    }

    private long getRandomDropDuration(){
        return minDuration + random.nextInt((int)(maxDuration-minDuration));
    }

}
