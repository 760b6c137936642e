/*
 * Draws a horizontal step indicator. The width is split into equal segments, one per title, with
 * white chevron outlines between them and a colored arrow-headed fill running from the left edge
 * to a point set by progress. onDraw reads the view size on each pass, sets the arrow width to a
 * third of the height, then paints the background, fill, separators and centered titles in that
 * order, so titles and separators sit above the fill. Progress is counted in segments: 1.5 with
 * three titles fills half the width. setTitles has to run before the segments can be laid out.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

public class DXYHCPStatusView extends View {

    private String[] titles;

    private int viewWidth;
    private int viewHeight;
    private float progress = 0;

    private Paint strokePaint;
    private Path arrowPath;

    private Paint fillPaint;
    private Path progressPath;
    /**
     * Default purple fill. setStatusColor changes only the paint and does not invalidate, so a new
     * color shows on the next redraw.
     */
    private int statusColor = 0xFF936FD9;

    private Paint textPaint;
    private Rect textBounds;
    /**
     * Given in pixels straight to Paint.setTextSize. Like the color, it takes effect on the next
     * redraw.
     */
    private int statusTextSize = 36;

    /**
     * Recomputed in every onDraw. For example, a view 90 px tall gets arrows 30 px wide.
     */
    private int arrowWidth;//height / 3

    public DXYHCPStatusView(Context context) {
        this(context, null);
    }

    public DXYHCPStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DXYHCPStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        arrowPath = new Path();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(1f);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(statusColor);
        progressPath = new Path();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(2f);
        textPaint.setTextSize(statusTextSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textBounds = new Rect();
    }

    /**
     * An open chevron runs from the top edge at startX to a point arrowWidth to the right at
     * mid-height, then back to the bottom edge. It is stroked only, never filled.
     */
    private void drawArrow(Canvas canvas, float startX) {
        arrowPath.reset();
        arrowPath.moveTo(startX, 0);
        arrowPath.lineTo(startX + arrowWidth, viewHeight / 2);
        arrowPath.lineTo(startX, viewHeight);
        canvas.drawPath(arrowPath, strokePaint);
    }

    private void drawTitle(Canvas canvas, String title, int startX, int endX) {
        textBounds.left = startX;
        textBounds.top = 0;
        textBounds.right = endX;
        textBounds.bottom = viewHeight;
        // Centers the text box vertically, where top is negative (above the baseline) and bottom
        // is positive. For example, height 90 with top -38 and bottom 10 gives (90 - 10 + 38) / 2
        // = 59.
        int baseline = (textBounds.bottom + textBounds.top -
                textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top) / 2;
        canvas.drawText(title, textBounds.centerX(), baseline, textPaint);
    }

    /**
     * The fill is a rectangle from x = 0 to startX with the same arrow tip added. At zero
     * progress, only the tip triangle of width arrowWidth remains.
     */
    private void drawProgressFill(Canvas canvas, float startX) {
        progressPath.reset();
        progressPath.moveTo(0, 0);
        progressPath.lineTo(startX, 0);
        progressPath.lineTo(startX + arrowWidth, viewHeight / 2);
        progressPath.lineTo(startX, viewHeight);
        progressPath.lineTo(0, viewHeight);
        progressPath.close();
        canvas.drawPath(progressPath, fillPaint);
    }

    /**
     * The step count is the number of titles, and 0 until setTitles has stored an array.
     */
    public int getMax() {
        if (titles == null) {
            return 0;
        } else {
            return titles.length;
        }
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEBEBEB);
        viewHeight = getHeight();
        viewWidth = getWidth();
        arrowWidth = viewHeight / 3;
        int max = getMax();
        // Converts progress in steps to pixels. For example, progress 1 with 3 titles on a 600 px
        // view gives 200.
        float startX = getProgress() * 1.0f / max * viewWidth;
        drawProgressFill(canvas, startX);

        float arrowStartX;
        // Starting at 1 skips the left edge, so 3 titles draw 2 chevrons, at 200 and 400 on a 600
        // px view.
        for (int i = 1; i < getMax(); i++) {
            arrowStartX = i * 1.0f / max * viewWidth;
            drawArrow(canvas, arrowStartX);
        }
        int startCoordX;
        int endCoordX;
        for (int i = 0; i < getMax(); i++) {
            String title = titles[i];
            // Multiplying before dividing keeps integer bounds exact where possible. For example,
            // 600 * 1 / 3 = 200, and the last segment always ends at viewWidth.
            startCoordX = viewWidth * i / max;
            endCoordX = viewWidth * (i + 1) / max;
            drawTitle(canvas, title, startCoordX, endCoordX);
        }
    }

    @Keep
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
        fillPaint.setColor(statusColor);
    }

    public void setStatusTextSize(int statusTextSize) {
        this.statusTextSize = statusTextSize;
        textPaint.setTextSize(statusTextSize);
    }

    public void setTitles(String[] titles) {
        // Null is ignored and the earlier titles stay. A non-null array is stored by reference.
        if (titles == null) {
            return;
        }
        this.titles = titles;
        invalidate();
    }
}
