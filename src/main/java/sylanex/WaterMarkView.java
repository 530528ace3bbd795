package sylanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws its text repeated across the whole view, slanted and faint, over the image below it.
 */
public class WaterMarkView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mWaterName;

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x55999999);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setWaterName(String waterName) {
        mWaterName = waterName;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(mWaterName)) {
            return;
        }
        float stepX = mPaint.measureText(mWaterName) + mPaint.getTextSize() * 3;
        float stepY = mPaint.getTextSize() * 5;
        // Rotated about the centre, the rows must cover the view's diagonal to reach every corner.
        float half = (float) Math.hypot(getWidth(), getHeight()) / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.save();
        canvas.rotate(-30, cx, cy);
        for (float y = cy - half; y < cy + half; y += stepY) {
            for (float x = cx - half; x < cx + half; x += stepX) {
                canvas.drawText(mWaterName, x, y, mPaint);
            }
        }
        canvas.restore();
    }
}
