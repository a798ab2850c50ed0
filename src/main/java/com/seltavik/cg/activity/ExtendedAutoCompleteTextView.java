package com.seltavik.cg.activity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Auto-complete field whose drop-down may open with no text typed, so showDropDown on focus lists
 * every suggestion (for example the servings 2, 4, 6, 8 of the recipe form).
 */
public class ExtendedAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public ExtendedAutoCompleteTextView(Context context) {
        super(context);
    }

    public ExtendedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
