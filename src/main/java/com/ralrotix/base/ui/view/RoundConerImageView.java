package com.ralrotix.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import m.framework.ui.widget.asyncview.AsyncImageView;

/**
 * 圆角头像：an AsyncImageView (execute(url, defaultRes)) drawn with rounded corners.
 */
public class RoundConerImageView extends AsyncImageView {

	private final Path clip = new Path();
	private final RectF bounds = new RectF();

	public RoundConerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 4f;
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
