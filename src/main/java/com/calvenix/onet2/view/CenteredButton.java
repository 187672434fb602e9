/*
 * A button that centres its text and left compound drawable together as one block. Every
 * constructor forces left, vertically centred gravity, so the framework lays the content out from
 * the left padding. onDraw then measures the text, the left drawable and the padding between them,
 * and shifts the canvas right by half of the free width before the normal drawing runs.
 */
package com.calvenix.onet2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class CenteredButton extends AppCompatButton {
    public CenteredButton(Context context) {
        super(context);
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public CenteredButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public CenteredButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textWidth, clientWidth, drawableWidth, drawablePadding, xTranslation = 0;

        clientWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();

        // Text is measured as it will be shown: a transformation such as all caps can change its
        // width.
        TransformationMethod transformationMethod = this.getTransformationMethod();
        if (transformationMethod != null) {
            textWidth = this.getPaint().measureText(transformationMethod.getTransformation(this.getText(), this).toString());
        } else {
            textWidth = this.getPaint().measureText(this.getText().toString());
        }

        // Index 0 of the compound drawables is the left one; top, right and bottom drawables are
        // not counted in the width.
        Drawable drawable = this.getCompoundDrawables()[0];
        drawableWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
        // The gap between drawable and text counts only when both are present, so a lone icon or
        // lone text is centred without it.
        drawablePadding = textWidth > 0 && drawable != null ? this.getCompoundDrawablePadding() : 0;

        // Shift the content so that text and left drawable are centered together
        xTranslation = (clientWidth - (textWidth + drawableWidth + drawablePadding)) / 2;
        // Example: client width 300, text 100, icon 24 and padding 8 give (300 - 132) / 2 = 84
        // pixels of shift. If the content is wider than the client area, the shift is negative.
        canvas.translate(xTranslation, 0);
        super.onDraw(canvas);
    }
}
