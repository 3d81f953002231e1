/*
 * Draws a horizontal battery icon whose fill follows a 0–100 percentage, with a centred percent
 * label and, while charging, a lightning bitmap beside the text. Width and height are cached from
 * the layout callbacks, and every drawing step derives its geometry from them using a 145 by 68
 * design grid. onDraw paints the translucent body and terminal cap first. It then splits the
 * percentage into budgets for five regions in order: left rounded end, straight body, right
 * rounded end, straight part of the cap, and the cap's rounded corners. Each region is filled
 * until the percentage runs out, and setProgress and setCharge update that state and request a
 * redraw.
 */
package com.daltedex.tark.sp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.daltedex.tark.sp.R;

public class BatteryBigView extends View {

    private static final String TAG = BatteryBigView.class.getSimpleName();

    private Paint progressPaint;
    private Paint backgroundPaint;
    private TextPaint textPaint;

    /**
     * Kept within 0..100 by setProgress, but onDraw raises values at or below 0 to 1 before
     * splitting it into region budgets.
     */
    private int progress = 50;
    private int width;
    private int height;
    /**
     * When true, drawLabel puts the lightning bitmap before the text, and progress from 11 to 20
     * keeps progressColor instead of yellow.
     */
    private boolean charging;

    private static final int progressColor = Color.parseColor("#07f47c");
    private static final int backgroundColor = Color.parseColor("#33FFFFFF"); // white 20% alpha

    /**
     * Stays null if decoding ran out of memory; drawLabel then draws the text alone even while
     * charging.
     */
    private Bitmap lightningBitmap;

    public BatteryBigView(Context context) {
        super(context);
        init(context);
    }

    public BatteryBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BatteryBigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        progressPaint = new Paint();
        textPaint = new TextPaint();
        progressPaint.setColor(progressColor);
        backgroundPaint.setColor(backgroundColor);
        textPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);
        progressPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);

        try {
            lightningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lightning);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    // keeps the 145:68 width to height ratio
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        final int minWidth = getSuggestedMinimumWidth();
        final int minHeight = getSuggestedMinimumHeight();
        int measuredWidth = resolveSize(widthSpec, minWidth);
        int measuredHeight = resolveSize(heightSpec, minHeight);

        // Shrinks whichever side is too long so the result is the largest 145:68 box within the
        // resolved sizes (0.46897 is 68/145). For example, 290 by 200 gives 200 / 0.469 ≈ 426 >
        // 290, so height drops to 136; 400 by 100 keeps the height and width becomes 213.
        if ( measuredHeight / 0.46896551724137931034482758620689f > measuredWidth) {
            measuredHeight = (int) (measuredWidth * 0.46896551724137931034482758620689f);
        }
        else {
            measuredWidth = (int) (measuredHeight / 0.46896551724137931034482758620689f);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Caches the size for onDraw; onSizeChanged stores the same values, so either callback
        // keeps them current.
        width = right - left;
        height = bottom - top;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Skips drawing until a size is known, since every dimension below is a fraction of width
        // or height.
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }

        // All sizes scale from the 145 by 68 grid: at 145 by 68 px the cap is 27 tall and 5 wide,
        // the body corner radius is 5 (0.0735 is 5/68), and the body spans x 0 to 140.
        float capHeight = height * 27.f / 68.f;

        float rightCapWidth = width * 5.f / 145.f;

        float battery_radius = height * 0.073529415f;

        float backgroundWidth = width - rightCapWidth;

        final RectF rectF = new RectF(0, 0, backgroundWidth, height);
        canvas.drawRoundRect(rectF, battery_radius, battery_radius, backgroundPaint);

        // The cap corner radius is a ninth of cap height but at least 3 px, then limited to half
        // the cap width so both arcs fit; at 145 by 68 it goes 3, then 2.5, because the cap is
        // only 5 wide.
        float cap_radius = capHeight * 1 / 9.f;
        if (cap_radius < 3) {
            cap_radius = 3;
        }

        if( (rightCapWidth) <= (cap_radius * 2)) {
            cap_radius = rightCapWidth / 2;
        }

        float stroke_start_x = width;
        float stroke_start_y = (height - capHeight)/2;

        float dx = (rightCapWidth - cap_radius);
        float endcapRight = .4f;

        // Traces the terminal cap: down the right edge, round the bottom-right arc, left to 0.4 px
        // past the body's right edge, up, back right and round the top-right arc, so cap and body
        // overlap by 0.4 px.
        Path path = new Path();
        path.moveTo(stroke_start_x, stroke_start_y + cap_radius);
        path.rLineTo(0, capHeight - (2 * cap_radius));
        path.arcTo(new RectF(width - (cap_radius*2),
                stroke_start_y + capHeight - (cap_radius*2), width, stroke_start_y + capHeight), 0, 90);
        path.rLineTo(-dx - endcapRight, 0);
        path.rLineTo(0, -capHeight);
        path.rLineTo( dx + endcapRight, 0);
        path.arcTo(new RectF(width - (cap_radius*2), stroke_start_y,
                width, stroke_start_y + (cap_radius*2)), 270, 90);

        canvas.drawPath(path, backgroundPaint);

        //set progress color;
        if (progress <= 10) {
            progressPaint.setColor(Color.RED);
        }else if (progress <= 20 && !charging) {
            progressPaint.setColor(Color.YELLOW);
        }else if (progress < 100 && charging) {
            progressPaint.setColor(progressColor);
        }else {
            progressPaint.setColor(progressColor);
        }

        // Each region's budget is its width as a whole percent of the view width, at least 1. At
        // 145 by 68 the budgets are: left end 3, body 89, right end 3, cap straight part 2, cap
        // corners 1. That totals 98, so 98 or more fills every region.
        int leftCapProgress = (int) ((battery_radius / width * 100) );
        if (leftCapProgress <= 0) {
            leftCapProgress = 1;
        }

        if (progress <= 0) {
            progress = 1;
        }

        // Worked case: progress 50 fills the left end fully (50/3 capped at 1), leaves 47, fills
        // 47/89 ≈ 0.53 of the body, and the remainder turns negative so no later region is drawn.
        int restProgress = progress;

        // Each region gets its remaining share divided by its budget, capped at 1. The full budget
        // is subtracted even after a partial fill, so a zero or negative remainder stops every
        // later region.
        if (restProgress > 0) {
            float lprogress = restProgress * 1.f / leftCapProgress > 1 ? 1 : restProgress * 1.f / leftCapProgress;
            drawLeftCap(canvas, battery_radius, lprogress);
            restProgress -= leftCapProgress;
        }

        int progressBarProgress = (int) ((width - (2 * battery_radius) - rightCapWidth) / width * 100);
        if (restProgress > 0) {
            float lprogress = restProgress * 1.f / progressBarProgress > 1 ? 1 : restProgress * 1.f / progressBarProgress;
            drawProgressRect(canvas, battery_radius, rightCapWidth, lprogress);
            restProgress -= progressBarProgress;
        }

        int rightEndProgress = leftCapProgress;

        if (restProgress > 0) {
            float lprogress = restProgress * 1.f / rightEndProgress > 1 ? 1 : restProgress * 1.f / rightEndProgress;
            drawRightEndFill(canvas, battery_radius, rightCapWidth, lprogress);
            restProgress -= rightEndProgress;
        }

        int rightCapProgress = (int) ((cap_radius / width * 100));
        if (rightCapProgress <= 0) {
            rightCapProgress = 1;
        }

        int rectWidthProgress = (int) ((rightCapWidth/width * 100));
        if (rectWidthProgress <= 0) {
            rectWidthProgress = 1;
        }

        if (restProgress > 0) {

            // When the cap's straight budget rounds to 0 or below, that part is painted in full
            // without using any budget; otherwise it fills proportionally, and the corner arcs get
            // what remains.
            int notStraightProgress = rectWidthProgress - rightCapProgress;
            if (notStraightProgress <= 0) {
                drawRightCap(canvas, rightCapWidth, capHeight, cap_radius);
            } else {
                float lprogress = restProgress * 1.f / notStraightProgress > 1 ? 1 : restProgress * 1.f / notStraightProgress;
                drawProgressBar(canvas, rightCapWidth, capHeight, cap_radius, lprogress);

                restProgress -= notStraightProgress;
            }

            if (restProgress > 0) {
                float lprogress = restProgress * 1.f / rightCapProgress > 1 ? 1 : restProgress * 1.f / rightCapProgress;
                drawRightCapFill(canvas, rightCapWidth, capHeight, cap_radius, lprogress);
            }
        }

        // Drawn after all fills so the text sits on top of them.
        drawLabel(canvas);

        super.onDraw(canvas);
    }

    private void drawLabel(Canvas canvas) {
        String indicator = progress + "%";

        // The label must fit within 40/145 of the view width (80 px at width 290). fitTextSize
        // searches 8 to 20 sp to half-sp precision, and the result is converted to px here.
        float maxTextWidth = width * 40.0f / 145.f;
        float fittedSize = fitTextSize(indicator, textPaint, maxTextWidth, 1, 8, 20, 0.5f, getResources().getDisplayMetrics());
        float fontsize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fittedSize, getResources().getDisplayMetrics());
        textPaint.setTextSize(fontsize);
        // ascent is negative, so the absolute sum approximates the glyph height above the
        // baseline. A baseline at (height + textHeight)/2 centres the text vertically, then 1.5 dp
        // pushes it down.
        float textHeight = Math.abs(textPaint.ascent() + textPaint.descent());

        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());

        if (charging && lightningBitmap != null) {
            // The bitmap is scaled to font-size height keeping its aspect ratio; icon, a 10 px gap
            // and the text are centred horizontally as one group.
            float bmWidth = (float) lightningBitmap.getWidth() / lightningBitmap.getHeight() * fontsize;
            float textWidth = textPaint.measureText(indicator);

            float totalWidth = bmWidth + 10 + textWidth;

            RectF rectF = new RectF((width - totalWidth) / 2, (height - fontsize) / 2,
                    (width - totalWidth) / 2 + bmWidth, (height + fontsize) / 2);
            canvas.drawBitmap(lightningBitmap, null, rectF, null);
            float left = (width - totalWidth) / 2;
            canvas.drawText(indicator, left + bmWidth + 10, (height + textHeight) / 2 + padding, textPaint);
        }else {
            float textWidth = textPaint.measureText(indicator);
            canvas.drawText(indicator, (width - textWidth) / 2, (height + textHeight) / 2 + padding, textPaint);
        }
    }

    /**
     * Fills the whole terminal cap with the progress paint, using the same outline that onDraw
     * paints with the background paint.
     */
    private void drawRightCap(Canvas canvas, float rightCapWidth, float capHeight, float cap_radius) {

        float stroke_start_x = width;
        float stroke_start_y = (height - capHeight)/2;

        float dx = (rightCapWidth - cap_radius);

        Path path = new Path();
        path.moveTo(stroke_start_x, stroke_start_y + cap_radius);
        path.rLineTo(0, capHeight - (2 * cap_radius));
        path.arcTo(new RectF(width - (cap_radius*2),
                stroke_start_y + capHeight - (cap_radius*2), width, stroke_start_y + capHeight), 0, 90);
        path.rLineTo(-dx - .4f, 0);
        path.rLineTo(0, -capHeight);
        path.rLineTo( dx + .4f, 0);
        path.arcTo(new RectF(width - (cap_radius*2), stroke_start_y,
                width, stroke_start_y + (cap_radius*2)), 270, 90);

        canvas.drawPath(path, progressPaint);

    }

    /**
     * Fills the cap's straight part starting 1 px left of the body edge with width (rightCapWidth
     * - radius) * progress + 2, so it overlaps the body fill and reaches into the corner arcs.
     */
    private void drawProgressBar(Canvas canvas, float rightCapWidth, float capHeight, float radius, float progress) {
        float stroke_start_x = width - rightCapWidth - 1;
        float stroke_start_y = (height - capHeight)/2;

        Path path = new Path();
        path.moveTo(stroke_start_x, stroke_start_y);
        path.rLineTo((rightCapWidth - radius) * progress + 2, 0); //x
        path.rLineTo(0, capHeight); //y
        path.rLineTo( - (rightCapWidth - radius) * progress - 2, 0);
        path.close();

        canvas.drawPath(path, progressPaint);
    }

    /**
     * Progress becomes an arc sweep of progress * 90 degrees on each cap corner, not a linear
     * width. The top arc ends at the sweep, the vertical line drops to where the bottom arc starts
     * at the mirrored angle, and closing makes a chord-bounded fill; at progress 1 both quarter
     * circles are filled.
     */
    private void drawRightCapFill(Canvas canvas, float rightCapWidth, float capHeight, float radius, float progress) {

        float stroke_start_x = width - radius;
        float stroke_start_y = (height - capHeight)/2;

        Path path = new Path();
        path.moveTo(stroke_start_x, stroke_start_y);

        float degree = progress * 90;

        path.arcTo(new RectF(width - radius * 2, stroke_start_y, width, stroke_start_y + radius * 2), 270, degree);
        path.rLineTo(0, (float) (capHeight - (2 * radius) + 2 * radius * Math.sin(Math.toRadians(degree))));
        path.arcTo(new RectF(width - radius * 2, stroke_start_y + capHeight - radius * 2, width, stroke_start_y + capHeight), 90 * (1 - progress), degree);
        path.close();

        canvas.drawPath(path, progressPaint);
    }

    /**
     * Uses the same arc-sweep fill on the body's right rounded end, whose corners sit just left of
     * the cap. At progress 0.5 each corner sweeps 45 degrees and the chord lies r * sin45 ≈ 0.71 r
     * right of the corner centres.
     */
    private void drawRightEndFill(Canvas canvas, float radius, float capWidth, float progress) {
        Path path = new Path();

        float degree = 90 * progress;
        float bHeight = height - 2 * radius;
        path.moveTo(width - capWidth - radius, 0);
        path.arcTo(new RectF(width - capWidth - radius * 2, 0, width - capWidth , radius * 2), 270, degree);
        path.rLineTo(0, (float) (bHeight + 2 * radius * Math.sin(Math.toRadians(degree))));
        path.arcTo(new RectF(width - capWidth - radius * 2, height - radius * 2, width - capWidth, height), 90 * (1 - progress), degree);
        path.close();
        canvas.drawPath(path, progressPaint);
    }

    /**
     * Fills the straight body from x = radius - 1 over (width - 2 * radius - capWidth) * progress
     * + 2 px at full height, overlapping each rounded end by about 1 px.
     */
    private void drawProgressRect(Canvas canvas, float radius, float capWidth, float progress) {

        Path path = new Path();
        path.moveTo(radius - 1, 0);
        path.rLineTo((width - radius*2 - capWidth) * progress + 2, 0); //x
        path.rLineTo(0, height); //y
        path.rLineTo( - (width - radius*2 - capWidth) * progress - 2, 0);
        path.close();

        canvas.drawPath(path, progressPaint);
    }

    /**
     * Fills the body's rounded left end.
     */
    private void drawLeftCap(Canvas canvas, float radius, float progress) {

        Path path = new Path();

        path.moveTo(0, radius);
        // Sweeps 90 * progress on the top-left corner from its left point toward the top. The line
        // of length h - 2r + 2r * sin(sweep) lands exactly where the bottom-left arc starts at 180
        // - sweep degrees, so the fill ends at a vertical chord x = r(1 - cos sweep).
        float degree = 90 * progress;
        float length = height - 2 * radius;

        path.arcTo(new RectF(0, 0, radius * 2, radius * 2), 180, degree);
        path.rLineTo(0, (float) (length + 2 * radius * Math.sin(Math.toRadians(degree))));
        path.arcTo(new RectF(0, height - radius * 2, radius * 2, height), 90 * (1 - progress) + 90, degree);
        path.close();

        canvas.drawPath(path, progressPaint);
    }

    /**
     * Clamps to 0..100 and requests a redraw; 120 becomes 100 and -5 becomes 0.
     */
    public void setProgress(int progress) {
        this.progress = progress > 100 ? 100 : progress;
        this.progress = this.progress <= 0 ? 0 : this.progress;
        invalidate();
    }

    /**
     * Changes the label icon and the 11–20 colour rule; triggers a redraw.
     */
    public void setCharge(boolean charging) {
        this.charging = charging;
        invalidate();
    }

    /**
     * Binary search over text size in sp: it sets the paint to the midpoint size, then compares
     * against the target. With lines == 1 it compares the measured width; otherwise it compares
     * the StaticLayout line count and widest line. It then recurses into the lower or upper half,
     * and once the range is narrower than precision it returns the lower bound. With 8 to 20 and
     * 0.5 the range goes 12, 6, 3, 1.5, 0.75, 0.375, so at most six calls; the paint is left at
     * the last midpoint, which drawLabel overwrites.
     */
    private static float fitTextSize(CharSequence str, TextPaint paint,
                                     float targetWidth, int lines, float text_size_min, float text_size_max,
                                     float precision, DisplayMetrics displayMetrics) {

        final float midSize = (text_size_min + text_size_max) / 2;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                midSize, displayMetrics));


        final StaticLayout layout;
        final int lineCount;
        if (lines == 1) {
            layout = null;
            lineCount = lines;
        } else {
            layout = new StaticLayout(str, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }
        if (lineCount > lines) {
            // it is necessary to reduce the size
            if ((text_size_max - text_size_min) < precision) {
                return text_size_min;
            }
            return fitTextSize(str, paint, targetWidth, lines,
                    text_size_min, midSize, precision, displayMetrics);

        } else if (lineCount < lines) {
            return fitTextSize(str, paint, targetWidth, lines,
                    midSize, text_size_max, precision, displayMetrics);
        } else {
            float maxLineWidth = 0;
            if (lines == 1) {
                maxLineWidth = paint.measureText(str, 0, str.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }
            if ((text_size_max - text_size_min) < precision) {
                return text_size_min;
            }
            if (maxLineWidth > targetWidth) {
                return fitTextSize(str, paint, targetWidth, lines,
                        text_size_min, midSize, precision, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                return fitTextSize(str, paint, targetWidth, lines,
                        midSize, text_size_max, precision, displayMetrics);
            } else {
                return midSize;
            }
        }
    }
}
