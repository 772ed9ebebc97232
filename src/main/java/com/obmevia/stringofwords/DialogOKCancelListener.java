package com.obmevia.stringofwords;

//Works as OK and/or CANCEL listener
public abstract class DialogOKCancelListener {
    /**
     * Package-private, so subclasses can only be created inside this package.
     */
    DialogOKCancelListener() {}

    public abstract void onDismisListener();
}
