/*
 * Callback that Sprite invokes once an animation finishes.
 */
package com.obmevia.stringofwords;

public abstract class SpriteListener {
    SpriteListener(){

    }
    public abstract void onAnimationEnd();
}
