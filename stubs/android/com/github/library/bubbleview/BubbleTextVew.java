// Stand-in for the chat-bubble text view com.github.library.bubbleview.BubbleTextVew (library
// not served): a TextView shown on a rounded bubble. The bubble takes the colour of the
// android:background the layout gives it (a plain colour), or light grey without one.
package com.github.library.bubbleview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class BubbleTextVew extends TextView {

    private static final int DEFAULT_COLOR = 0xFFEEEEEE;

    public BubbleTextVew(Context context) {
        this(context, null);
    }

    public BubbleTextVew(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        Drawable background = getBackground();
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.RECTANGLE);
        bubble.setCornerRadius(12 * density);
        bubble.setColor(background instanceof ColorDrawable
                ? ((ColorDrawable) background).getColor() : DEFAULT_COLOR);
        setBackground(bubble);

        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int horizontal = (int) (12 * density);
            int vertical = (int) (8 * density);
            setPadding(horizontal, vertical, horizontal, vertical);
        }
    }
}
