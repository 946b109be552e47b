/*
 * Draws determinate progress as a ring. It asks for a fixed 90 dp square plus padding unless the
 * parent imposes a size, then fits the ring into the padded area. Each pass draws a faint full
 * circle, then the reached arc, then the rounded percentage centred inside. setProgress schedules
 * the redraw with postInvalidate, so it can be called off the UI thread.
 */
package cc.oasis.minor1.viewKfjsq.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Determinate progress drawn as a ring: a faint full circle, an arc for the reached part starting
 * at the top and running clockwise, and the percentage in the middle.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {
    private static final int DEFAULT_DIAMETER_DP = 90;
    private static final int DEFAULT_RING_WIDTH_DP = 4;
    private static final int DEFAULT_TEXT_SIZE_SP = 16;
    /**
     * Colours are ARGB; the unreached ring is white with a low alpha.
     */
    private static final int UNREACHED_COLOR = 0x33FFFFFF;
    private static final int REACHED_COLOR = 0xFF3D8BFF;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float ringWidth;
    private final int defaultDiameter;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        // The horizontal style makes the bar determinate, and setMax(100) makes progress values
        // read as percentages unless max is changed.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        ringWidth = DEFAULT_RING_WIDTH_DP * density;
        defaultDiameter = (int) (DEFAULT_DIAMETER_DP * density);
        paint.setTextSize(DEFAULT_TEXT_SIZE_SP * scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        setIndeterminate(false);
        setMax(100);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        postInvalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size on each axis is the default diameter plus that axis's padding, e.g.
        // 180 px at density 2, and resolveSize then applies the parent's spec.
        int diameter = defaultDiameter + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(diameter, widthMeasureSpec);
        int height = resolveSize(defaultDiameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring width is subtracted because the stroke is centred on the oval's edge: with 180
        // px of content and an 8 px ring, the oval is 172 px and the stroke reaches exactly 180
        // px.
        float diameter = Math.min(contentWidth, contentHeight) - ringWidth;
        // Padding larger than the view leaves no room, and nothing is drawn.
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        arcRect.set(cx - diameter / 2f, cy - diameter / 2f, cx + diameter / 2f, cy + diameter / 2f);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(UNREACHED_COLOR);
        canvas.drawOval(arcRect, paint);

        int max = getMax();
        // Progress is clamped into 0..max, so 25 of 100 sweeps 90 degrees; a max of 0 gives no arc
        // instead of dividing by zero.
        int progress = Math.max(0, Math.min(getProgress(), max));
        float sweep = max > 0 ? 360f * progress / max : 0f;
        paint.setColor(REACHED_COLOR);
        // Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at 12
        // o'clock.
        canvas.drawArc(arcRect, -90f, sweep, false, paint);

        // Rounded, so 1 of 3 shows 33%.
        int percent = max > 0 ? Math.round(100f * progress / max) : 0;
        // The same Paint is reused, so the style is switched back to FILL for the text after the
        // two strokes.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TEXT_COLOR);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically on cy.
        float baseline = cy - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(percent + "%", cx, baseline, paint);
    }
}
