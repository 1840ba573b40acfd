// Stand-in for com.amulyakhare.textdrawable.TextDrawable (the TextDrawable library is not served by
// any registry): a filled circle in one colour with a short text centred on it in white.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/** Round letter icon: an oval filling the bounds, the text centred in white, sized to the bounds. */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color) {
        super(new OvalShape());
        this.text = text;
        getPaint().setColor(color);
        // No intrinsic size (ShapeDrawable's is 0x0), so the circle fills the view that shows it.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The stub draws the text in the default bold typeface. The library's default builder uses
        // a light sans-serif that is not bold.
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** Starts building a TextDrawable. */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    /** Builds TextDrawables. */
    public static class Builder {

        private Builder() {
        }

        /** A circle filled with the given colour with the text centred on it. */
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color);
        }
    }
}
