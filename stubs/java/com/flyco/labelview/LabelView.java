/*
 * Stand-in for the LabelView library, which no registry here serves: a small text label that the
 * grid shows or hides.
 */
package com.flyco.labelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LabelView extends TextView {

    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
