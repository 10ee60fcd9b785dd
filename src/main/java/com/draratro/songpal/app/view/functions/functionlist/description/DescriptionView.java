/*
 * Compound view that inflates the description layout and fills its text, label and icon from XML
 * attributes, hiding each part whose attribute is missing or empty.
 */
package com.draratro.songpal.app.view.functions.functionlist.description;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.databinding.DescriptionLayoutBinding;

public class DescriptionView extends FrameLayout {

    private String titleText;
    private String bottomLabelText;
    private DescriptionLayoutBinding binding;
    private Drawable icon;

    public DescriptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {

        binding = DescriptionLayoutBinding.inflate(LayoutInflater.from(context), this, true);

        // Without attributes all three values stay null, so every part is hidden below.
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DescriptionView);
            titleText = attributes.getString(R.styleable.DescriptionView_titleText);
            bottomLabelText = attributes.getString(R.styleable.DescriptionView_bottomLabelText);
            icon = attributes.getDrawable(R.styleable.DescriptionView_icon);
            attributes.recycle();
        }

        if (binding != null) {
            // The titleText attribute fills descriptionText, and bottomLabelText fills the view
            // named titleText.
            if (!TextUtils.isEmpty(titleText)) {
                binding.descriptionText.setText(titleText);
            } else {
                binding.descriptionText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(bottomLabelText)) {
                binding.titleText.setText(bottomLabelText);
            } else {
                binding.titleText.setVisibility(GONE);
            }

            if (icon != null) {
                binding.iconImage.setImageDrawable(icon);
            } else {
                binding.iconImage.setVisibility(GONE);
            }
        }
    }

    /**
     * Treats the bottomLabelText attribute as a format string with the model name as its one
     * argument, so a %s in it becomes the name. When that attribute was empty nothing happens, and
     * the label stays hidden from initView.
     */
    public void setBottomLabel(String topologyModelName) {
        if (binding != null && !TextUtils.isEmpty(bottomLabelText)) {
            binding.titleText.setText(String.format(bottomLabelText, topologyModelName));
        }
    }
}
