/*
 * Reads the shape, border and background flag once in the constructor; buildPath fills the shared
 * rect and clipPath, which draw and onDraw rebuild before each use. draw clips the whole view,
 * background included, when mutateBackground is set, and onDraw clips the image to the padded area
 * and then strokes the border.
 */
package core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.evvivel.nce.R;

/**
 * 圆角/圆形图片：按 riv_corner_radius 或 riv_oval 裁剪图片，
 * riv_border_width 大于 0 时描 riv_border_color 的边，
 * riv_mutate_background 为 true 时背景也一起裁剪。
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private boolean oval;
	private boolean mutateBackground;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
		borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK));
		oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		mutateBackground = a.getBoolean(R.styleable.RoundedImageView_riv_mutate_background, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	private void buildPath(float left, float top, float right, float bottom) {
		rect.set(left, top, right, bottom);
		clipPath.reset();
		if (oval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else {
			// With the default radius of 0 the clip is a plain rectangle.
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Without the flag the background is drawn unclipped and only onDraw's clip shapes the
		// image.
		if (!mutateBackground) {
			super.draw(canvas);
			return;
		}
		// 背景和图片一起裁剪
		buildPath(0, 0, getWidth(), getHeight());
		// save and restoreToCount keep the clip from reaching drawing done after it.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		buildPath(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (borderWidth > 0) {
			// The border is drawn after the restore, unclipped, and inset by half its width
			// because a stroke is centred on its path; a 4 px border is inset 2 px so its outer
			// edge meets the padding.
			float half = borderWidth / 2;
			buildPath(getPaddingLeft() + half, getPaddingTop() + half,
					getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
			canvas.drawPath(clipPath, borderPaint);
		}
	}
}
