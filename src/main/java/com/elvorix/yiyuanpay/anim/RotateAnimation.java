/*
 * A custom Animation. Each frame it builds a Y-axis rotation with a Camera and shifts it so the
 * turn pivots on the view's centre, which initialize measures. The listener gets the interpolated
 * time before the frame is transformed.
 */
package com.elvorix.yiyuanpay.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view about its vertical centre line: it turns edge-on in the first half and back face-on
 * in the second, so a picture swapped past the half-way mark shows unmirrored. Each frame's
 * interpolated time (0..1) goes to the InterpolatedTimeListener.
 */
public class RotateAnimation extends Animation {

	private final Camera camera = new Camera();
	private float centerX;
	private float centerY;
	private InterpolatedTimeListener listener;

	public RotateAnimation() {
		// Runs for 800 ms unless the caller sets another duration.
		setDuration(800);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The centre is known only once initialize gives the view's size; until then it is 0,0.
		centerX = width / 2f;
		centerY = height / 2f;
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// 0..90 degrees, then -90..0 degrees.
		float degrees = interpolatedTime <= 0.5f ? 180 * interpolatedTime : 180 * interpolatedTime - 180;
		Matrix matrix = t.getMatrix();
		// save and restore keep each frame's rotation from piling onto the shared Camera.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// preTranslate moves the centre to the origin before the rotation and postTranslate moves
		// it back, so the view turns about its centre rather than its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}
}
