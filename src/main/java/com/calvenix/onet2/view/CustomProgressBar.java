/*
 * A ProgressBar whose indeterminate drawable is tinted with the app's selected-text colour through
 * a MULTIPLY filter, so white parts take the colour fully and dark parts stay dark. Only the
 * code-only constructor forces indeterminate mode; the XML constructors keep what the layout
 * attributes set.
 */
package com.calvenix.onet2.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvenix.onet2.R;

public class CustomProgressBar extends ProgressBar {
    public CustomProgressBar(Context context) {
        super(context);
        this.setIndeterminate(true);
        Drawable drawable = this.getIndeterminateDrawable();
        drawable.setColorFilter(this.getResources().getColor(R.color.text_selected_color), PorterDuff.Mode.MULTIPLY);
    }

    public CustomProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Drawable drawable = this.getIndeterminateDrawable();
        drawable.setColorFilter(this.getResources().getColor(R.color.text_selected_color), PorterDuff.Mode.MULTIPLY);
    }

    public CustomProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable drawable = this.getIndeterminateDrawable();
        drawable.setColorFilter(this.getResources().getColor(R.color.text_selected_color), PorterDuff.Mode.MULTIPLY);
    }
}
