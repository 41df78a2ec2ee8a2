/*
 * Loads Roboto typefaces from the app's assets through the context passed to the constructor. Each
 * getter calls createFromAsset on every call, and nothing in this class caches the result.
 */
package com.sysaro.flippy.app.util.font;

import android.content.Context;
import android.graphics.Typeface;

public class SetTypeFace {

    private Context context;


    public SetTypeFace(Context context) {

        this.context = context;

    }

    public Typeface getLight() {

        return Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Light.ttf");

    }

    public Typeface getThin() {

        return Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Thin.ttf");

    }

    public Typeface getRegular() {

        return Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");

    }
}
