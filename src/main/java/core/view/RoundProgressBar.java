/*
 * Takes colors, sizes, max, text flag and style from XML attributes once, with defaults; setMax
 * and setProgress keep progress within 0..max and invalidate, and onDraw redraws the ring, the
 * progress and the percentage with one shared Paint, setting its style, width and color before
 * each step.
 */
package core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.evvivel.nce.R;

/**
 * 圆环进度条：底色圆环上从 12 点钟方向顺时针画出进度，
 * textIsDisplayable 为 true 时在中间显示百分比。style 为 STROKE 画圆弧，FILL 画扇形。
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		// Defaults are in dp: on a density of 2, text is 30 px and the ring 10 px wide.
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Inset by half the stroke so the ring fits the shorter side; a 200x100 view with a 10 px
		// ring gives radius 45, drawn 40 to 50 px from the centre.
		float radius = Math.min(cx, cy) - roundWidth / 2;

		// 底色圆环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(roundProgressColor);
		// Starts at -90 degrees, which is 12 o'clock; progress 25 of 100 sweeps 90 degrees, and a
		// max of 0 or less gives 0 instead of dividing by zero.
		float sweep = max > 0 ? 360f * progress / max : 0;
		if (style == FILL) {
			// Keeping the stroke width lets the wedge reach the ring's outer edge.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0) {
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// 百分比
		int percent = max > 0 ? (int) (100f * progress / max) : 0;
		if (textIsDisplayable) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// The percentage truncates, e.g. 2 of 3 shows 66%; ascent is negative, so shifting the
			// baseline by half of ascent plus descent centres the glyphs on cy.
			canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	/**
	 * Only lowers progress; set max before progress, since setProgress clamps to the max at call
	 * time, e.g. setProgress(150) with max 100 stores 100.
	 */
	public void setMax(int max) {
		this.max = max;
		if (progress > max) {
			progress = max;
		}
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}
}
