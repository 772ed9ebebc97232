/*
 * Defines the single callback a CustomButton fires when a touch is released.
 */
package com.obmevia.stringofwords;

public abstract class CustomButtonClickListener {
    CustomButtonClickListener() {}

    public abstract void onClick();
}
