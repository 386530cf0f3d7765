package com.tenny.mystory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Stand-in for the TextViewVertical library view: draws its text top to bottom, one character
 * under another, starting a new column to the left when a column is full.
 */
public class TextViewVertical extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TextViewVertical(Context context) {
        this(context, null);
    }

    public TextViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float step = paint.getFontSpacing();
        int height = resolveSize((int) Math.ceil(step * text.length()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int perColumn = Math.max(1, (int) ((height - getPaddingTop() - getPaddingBottom()) / step));
        int columns = Math.max(1, (text.length() + perColumn - 1) / perColumn);
        int width = (int) (step * columns) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = paint.getFontSpacing();
        int perColumn = Math.max(1, (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / step));
        for (int i = 0; i < text.length(); i++) {
            float x = getWidth() - getPaddingRight() - step * (i / perColumn + 0.5f);
            float y = getPaddingTop() + step * (i % perColumn + 1) - paint.descent();
            canvas.drawText(text, i, i + 1, x, y, paint);
        }
    }
}
