/*
 * An EditText that draws a ruled line one pixel below each text baseline and keeps drawing lines
 * to fill the visible height even where there is no text.
 */
package com.ralrolia.period.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralrolia.period.R;

public class LineEditText extends EditText {

    private Rect textBounds = new Rect();
    private Paint linePaint = new Paint();

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(getResources().getColor(R.color.primary_light));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int measuredHeight = getHeight();
        int lineHeight = getLineHeight();

        int fullLineCount = measuredHeight / lineHeight;
        // The count is the larger of the text's line count and the lines that fit, e.g. height 300
        // with lineHeight 40 fits 7 lines, so 3 lines of text still get 7 rules.
        int lineCount = getLineCount() > fullLineCount ? getLineCount() : fullLineCount;

        Rect r = textBounds;
        Paint paint = linePaint;
        // The first line's bounds give both the starting baseline and the left and right ends used
        // for every rule.
        int baseline = getLineBounds(0, r);

        for (int i = 0; i < lineCount; i++) {
            canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
            baseline += getLineHeight();
        }
    }
}
