/*
 * Text view that loads a typeface from the app's assets, named by the first attribute of its
 * styleable array; only the two-argument constructor applies it.
 */
package com.draratro.songpal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.draratro.songpal.ResourceIds;

public class CustonFontTextView
extends TextView {
    public CustonFontTextView(Context context) {
        super(context);
    }

    public CustonFontTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In edit mode no attribute is read and no typeface is loaded.
        if (this.isInEditMode()) return;
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ResourceIds.CustonFontTextView);
        String fontName = typedArray.getString(0);
        typedArray.recycle();
        // Without the attribute, the default typeface stays in place.
        if (fontName != null) {
            this.setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        }
    }

    public CustonFontTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
