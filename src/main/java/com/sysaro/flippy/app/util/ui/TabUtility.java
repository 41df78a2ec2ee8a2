package com.sysaro.flippy.app.util.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaro.flippy.app.util.font.SetTypeFace;

/**
 * Applies the app's light font to the labels of tabs already added to a TabLayout.
 */
public class TabUtility {

    public TabUtility() {
    }

    public void setTabFonts(TabLayout tabLayout, Context context) {
        Typeface typeface = new SetTypeFace(context).getLight();
        setFont(tabLayout, typeface);
    }

    private void setFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFont(group.getChildAt(i), typeface);
            }
        }
    }
}
