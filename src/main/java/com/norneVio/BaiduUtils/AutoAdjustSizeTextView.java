/*
 * A text view that picks its own font size so the current text fits inside its padded box.
 * initialise copies the view's paint into a private measuring paint and fixes a pixel size range.
 * refitText searches that range from the top: at each step it first lets the text spread over as
 * many lines as the height now allows, and shrinks one pixel only when no extra line fits. Text
 * changes and real size changes both call refitText, which does nothing until the view has a
 * positive width and height.
 */
package com.norneVio.BaiduUtils;

import android.content.Context;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoAdjustSizeTextView extends TextView {

    //默认的最大和最小字号
    private static float DEFAULT_MAX_TEXT_SIZE = 50;
    private static float DEFAULT_MIN_TEXT_SIZE = 15;

    /**
     * Separate copy of the view's paint, so measuring at trial sizes never changes how the view
     * draws.
     */
    private TextPaint testPaint;

    /**
     * Both bounds are in pixels, since getTextSize returns pixels and the result is applied with
     * COMPLEX_UNIT_PX.
     */
    private float maxTextSize;
    private float minTextSize;

    public AutoAdjustSizeTextView(Context context) {
        super(context);
        initialise();
    }

    public AutoAdjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        testPaint = new TextPaint();
        testPaint.set(this.getPaint());
        this.maxTextSize = this.getTextSize();
        // A starting size at or below the 15px floor would leave nothing to search, so the ceiling
        // becomes 50px instead.
        if (this.maxTextSize <= DEFAULT_MIN_TEXT_SIZE) {
            this.maxTextSize = DEFAULT_MAX_TEXT_SIZE;
        }
        this.minTextSize = DEFAULT_MIN_TEXT_SIZE;
    }

    /**
     * Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private void refitText(String text, int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int targetWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
        int targetHeight = viewHeight - this.getPaddingBottom() - this.getPaddingTop();
        float spacingMult = 1.0f;
        float spacingAdd = 0.0f;
        // Line spacing is read from the view only above API level 16; older levels assume a
        // multiplier of 1.0 and no extra.
        if (Build.VERSION.SDK_INT > 16) {
            spacingMult = this.getLineSpacingMultiplier();
            spacingAdd = this.getLineSpacingExtra();
        }

        float high = this.maxTextSize;

        this.testPaint.setTextSize(high);
        int lastLines = 1;
        int maxlines = 1;
        while (high > this.minTextSize) {
            int textWidth = (int) this.testPaint.measureText(text);
            int height = round(spacingMult * this.testPaint.getFontMetricsInt(null) + spacingAdd);
            if (textWidth < targetWidth) {
                break;
            }
            // Example: a 200px by 100px content box with a 30px line gives 3 lines, so the width
            // budget becomes 600px. If the text still measures 650px, the next pass finds 3 lines
            // again and drops the size by one pixel.
            maxlines = targetHeight / height;
            // 可容纳更多行时先按多行放宽宽度，否则缩小字号
            if (maxlines > lastLines) {
                targetWidth = maxlines * (viewWidth - this.getPaddingLeft() - this.getPaddingRight());
                lastLines = maxlines;
            } else {
                high -= 1;
                if (high <= this.minTextSize) {
                    high = this.minTextSize;
                    break;
                }
                this.testPaint.setTextSize(high);
            }

        }
        if (maxlines >= 2) {
            this.setSingleLine(false);
            this.setMaxLines(maxlines);
        }

        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, high);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), this.getWidth(), this.getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e("TagSizeChange", "new(" + w + "," + h + ") old(" + oldw + oldh + ")");
        // Refits only when a dimension actually changed.
        if (w != oldw || h != oldh) {
            refitText(this.getText().toString(), w, h);
        }
    }

    public static int round(float value) {
        // Converts to a long with 24 fractional bits, adds half (0x800000) and shifts back, so
        // 2.5f gives 3 and 2.4f gives 2; only values beyond the int range overflow.
        return (int) ((long) (value * (1 << 24)) + 0x800000 >> 24);
    }

}
