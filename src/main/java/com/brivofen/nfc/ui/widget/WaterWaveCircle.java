/*
 * Draws one circle using the owning WaterWaveView's paint, made smaller by its waveOffset. The
 * view starts invisible.
 */
package com.brivofen.nfc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * 自定义圆圈
 * 
 *
 */
class WaterWaveCircle extends View {
	final WaterWaveView waterWaveView;

	public WaterWaveCircle(WaterWaveView waveView, Context context) {
		super(context);
		waterWaveView = waveView;
		setVisibility(View.INVISIBLE);
	}

	protected void onDraw(Canvas canvas) {
		// On a 200x100 view, the radius is 100/2 = 50 and the centre is (50, 50), so the circle
		// fits the shorter side; the drawn radius is 50 minus waveOffset.
		int radius = Math.min(this.getWidth(), this.getHeight()) / 2;
		// 圆心x,y，半径，画笔
		canvas.drawCircle(radius, radius, radius - waterWaveView.waveOffset,
				waterWaveView.paint);
	}
}
