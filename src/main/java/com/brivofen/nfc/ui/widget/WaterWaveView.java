/*
 * Layout that shows expanding, fading circles around its centre. init fixes every setting and,
 * outside the layout editor, adds waveCount WaterWaveCircle children. Each circle scales from 1 to
 * maxScale while its alpha falls from 0.6 to 0, looping forever and offset in time from the circle
 * before it. All the animators go into one AnimatorSet that start and stop drive, and the running
 * flag turns repeated calls to either into no-ops.
 */
package com.brivofen.nfc.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.common.core.util.DisplayUtils;

import java.util.ArrayList;

public class WaterWaveView extends RelativeLayout {

	private int color = 0xFFFA6C2E;
	float waveOffset = 0f;
	private float waveRadius = 108f;
	private int duration;
	private int waveCount;

	private int delayStep;
	private float maxScale;
	private boolean running = false;

	private RelativeLayout.LayoutParams waveParams;

	Paint paint = new Paint();
	private AnimatorSet animatorSet = new AnimatorSet();
	private ArrayList<Animator> animators = new ArrayList<Animator>();

	public WaterWaveView(Context context)
    {
        super(context);
        init(context,null);
    }

    public WaterWaveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context,attrs);
    }

    public WaterWaveView(Context context, AttributeSet attrs,
            int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }


	private void init(Context context, AttributeSet attrs) {
		// In edit mode no circles or animators are created, so start only runs an empty set and
		// sets running.
		if(this.isInEditMode()) return;

		color = 0xFFFA6C2E;
        waveOffset = 1f;
        waveRadius = DisplayUtils.dp2px(getContext(), 50);
        duration = 4000;
        waveCount = 2;
        maxScale = 4.0f;
		initPaint();
		initLayout();
		setupWaves();
	}

	private void initPaint() {
		paint = new Paint();
        paint.setAntiAlias(true);
        waveOffset = 0f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
	}

	private void initLayout() {
		// initPaint has already reset waveOffset to 0, so size is 2 × waveRadius, the diameter of
		// the 50dp circle in pixels.
		int size = (int) (2.0F * (this.waveRadius + this.waveOffset));
		this.waveParams = new LayoutParams(size,size);
		waveParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
	}

	private void computeDelay() {
        // With duration 4000 and waveCount 2, delayStep is 2000 ms, so the second circle starts
        // when the first is halfway; a waveCount of 0 would divide by zero.
        this.delayStep = (this.duration / this.waveCount);
    }

	private void setupWaves()
    {
        // delayStep must exist before animateWave reads it, and playTogether runs after the loop
        // so that it receives every animator.
        computeDelay();
        setupAnimatorSet();
        for (int i = 0; i < this.waveCount; i++) {
            WaterWaveCircle waveCircle = new WaterWaveCircle(this, getContext());
            addView(waveCircle, this.waveParams);
            animateWave(waveCircle, i);
        }
        this.animatorSet.playTogether(this.animators);
    }

	private void setupAnimatorSet() {
		// AnimatorSet passes this duration and interpolator to its child animators, so they run at
		// 4000 ms with ease-in-out in place of their own interpolator.
		this.animatorSet.setDuration(this.duration);
        this.animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
	}

	private void animateWave(WaterWaveCircle waveCircle, int index) {
        // Each circle gets three animators that share duration, start delay and infinite RESTART
        // repeat, so its width, height and fade stay in step.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(waveCircle, "scaleX", new float[] { 1.0F, this.maxScale });
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        animatorX.setRepeatMode(ValueAnimator.RESTART);
        animatorX.setStartDelay(index * this.delayStep);
        animatorX.setDuration(this.duration);
        this.animators.add(animatorX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(waveCircle, "scaleY", new float[] { 1.0F, this.maxScale });
        animatorY.setRepeatMode(ValueAnimator.RESTART);
        animatorY.setRepeatCount(ValueAnimator.INFINITE);
        animatorY.setStartDelay(index * this.delayStep);
        animatorY.setDuration(this.duration);
        this.animators.add(animatorY);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(waveCircle, "alpha", new float[] { 0.6f, 0.0F });
        animatorAlpha.setRepeatMode(ValueAnimator.RESTART);
        animatorAlpha.setRepeatCount(ValueAnimator.INFINITE);
        animatorAlpha.setDuration(this.duration);
        animatorAlpha.setStartDelay(index * this.delayStep);
        this.animators.add(animatorAlpha);
    }

	public void start() {
		if (!isRunning()) {
            showWaves();
            this.animatorSet.start();
            this.running = true;
        }
	}

	/**
	 * Makes each WaterWaveCircle child visible before the set starts; any other child views are
	 * left as they are.
	 */
	private void showWaves() {
		int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View localView = getChildAt(i);
            if ((localView instanceof WaterWaveCircle))
                localView.setVisibility(View.VISIBLE);
	    }
	}

	 public void stop() {
		 if (isRunning()) {
			 // Ends the set and clears running, so a later start call runs the set again.
			 this.animatorSet.end();
			 this.running = false;
        }
	 }

	 public boolean isRunning()
	 {
		 return this.running;
	 }

}
