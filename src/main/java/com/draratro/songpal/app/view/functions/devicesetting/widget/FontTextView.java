/*
 * Text view that loads a typeface from the app asset named by its fontPath XML attribute and
 * applies it, keeping the default font when the attribute is absent.
 */
package com.draratro.songpal.app.view.functions.devicesetting.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.draratro.songpal.R;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview; the TypedArray is recycled once the path is read,
        // before the asset is loaded.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
            String fontPath = a.getString(R.styleable.FontTextView_fontPath);
            a.recycle();

            if (fontPath != null) {
                Typeface typeface = Typeface.createFromAsset(context
                        .getAssets(), fontPath);
                setTypeface(typeface);
            }
        }
    }
}
