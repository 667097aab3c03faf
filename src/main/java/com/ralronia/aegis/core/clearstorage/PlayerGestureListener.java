/*
 * Turns touch events on the player into playback gestures: single taps toggle the controls,
 * pinches zoom, and double taps on the left or right third seek by ten seconds with an animated
 * label. onTouch feeds each event to a ScaleGestureDetector and a GestureDetector whose callbacks
 * land here and reach the player through GestureCallback. Three runnables share state with
 * onDoubleTap: seekRunnable applies the latest step, hideRunnable hides the controls and resets
 * the running offset, and hideIndicatorsRunnable hides the labels.
 */
package com.ralronia.aegis.core.clearstorage;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralronia.aegis.R;
import com.ralronia.aegis.ui.view.VdoPlayerControlView;

import java.util.Locale;

public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener
								implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener{	

	public final VdoPlayerControlView playerControlView;
	public final TextView rewindLabel, forwardLabel;
	public final RelativeLayout overlayLayout;
	public final Animation rewindAnimation, forwardAnimation;
	public final ScaleGestureDetector mScaleGestureDetector;
	public final GestureDetector gestureDetector;
	/**
	 * Scale factor of the latest onScale step only, not of the whole pinch; starts at 0 and is
	 * only overwritten by onScale.
	 */
	public float mScaleFactor = 0.f;
	public final GestureCallback gestureCallback;
	/**
	 * Cleared while double-tap seeking so single taps in the 500 ms window don't toggle the
	 * controls; hideRunnable restores it.
	 */
	public boolean singleTapEnabled = true;
	public boolean doubleTapEnabled = true;
	public final Handler delayHandler = new Handler();
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * seekOffset is the running total shown in the label and seekStep the amount of the next seek;
     * e.g. three right double taps each within 500 ms give offsets 10, 20, 30 while each seeks by
     * +10.
     */
    public int seekOffset = 0, seekStep = 0;
    public final Runnable seekRunnable = new Runnable() {
		@Override
		public void run() {
			gestureCallback.seekBy(seekStep);
		}
	};

	public final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			playerControlView.setControlsVisibleState(false);
			seekOffset = 0;
			singleTapEnabled = true;
			gestureCallback.onSeekFinished();
		}
	};

	public final Runnable hideIndicatorsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				overlayLayout.setVisibility(View.GONE);
				rewindLabel.setVisibility(View.GONE);
				forwardLabel.setVisibility(View.GONE);
			} catch (Exception e) {
				e.getLocalizedMessage();
			}
		}
	};


	public PlayerGestureListener(FragmentActivity activity, VdoPlayerControlView playerControlView,
                                 RelativeLayout overlayLayout, TextView forwardLabel, TextView rewindLabel,
                                 GestureCallback gestureCallback) {
		this.playerControlView = playerControlView;
        this.overlayLayout = overlayLayout;
		this.rewindLabel = rewindLabel;
		this.forwardLabel = forwardLabel;
		this.mScaleGestureDetector = new ScaleGestureDetector(activity.getBaseContext(), this);
		this.gestureDetector = new GestureDetector(activity, this);
		this.gestureCallback = gestureCallback;

		forwardAnimation = AnimationUtils.loadAnimation(activity, R.anim.vdo_timer_animation_right);
		rewindAnimation = AnimationUtils.loadAnimation(activity, R.anim.vdo_timer_animation_left);

		Animation.AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Hide the overlay 1.5 sec after the animation starts
				mainHandler.removeCallbacks(hideIndicatorsRunnable);
				// Removing first restarts the timer on each new animation, so quick repeated taps
				// keep the overlay up until 1.5 s after the last one.
				mainHandler.postDelayed(hideIndicatorsRunnable, 1500);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Do nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Do nothing
			}
		};

		rewindAnimation.setAnimationListener(listener);
		forwardAnimation.setAnimationListener(listener);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumes the event so the view keeps receiving the rest of each gesture.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {		
		mScaleFactor = detector.getScaleFactor();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// Only the direction of the final scale step decides: a last factor of 1.03 zooms in,
		// while 0.97 or exactly 1 resets the zoom.
		if(mScaleFactor>1)
			gestureCallback.zoomIn();
		else 
			gestureCallback.resetZoom();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		if (singleTapEnabled) {
			playerControlView.performClick();
		}

		return super.onSingleTapConfirmed(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return true;
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {

		// Any of these flags or a visible blocking overlay disables tap seeking, and returning
		// false leaves the double tap unhandled.
		if (!doubleTapEnabled ||
				playerControlView.tapSeekBlocked ||
				playerControlView.blockingOverlay.getVisibility() == View.VISIBLE ||
				playerControlView.seekBlocked ||
				!playerControlView.seekAllowed) {
			return false;
		}

		int width = playerControlView.getWidth();
		int height = playerControlView.getHeight();

		// Left zone: x below a third of the width and y strictly between a fifth and four fifths
		// of the height; for 900 x 500 that is x < 300 and 100 < y < 400.
		if (event.getX() < (width / 3f) &&
				(event.getY() > (height / 5.) && event.getY() < ((height * 4) / 5.))) {

			singleTapEnabled = false;
			playerControlView.setControlsVisibleState(true);
			// Each seek double tap pushes the hide back to 500 ms after itself, so offsets keep
			// adding up until the taps stop.
			mainHandler.removeCallbacks(hideRunnable);
			mainHandler.postDelayed(hideRunnable, 500);

			seekOffset -= 10;
			seekStep = -10;
			delayHandler.post(seekRunnable);

			overlayLayout.setVisibility(View.VISIBLE);
			rewindLabel.setVisibility(View.VISIBLE);
			// seekOffset is negative here, so the label reads e.g. -20 Seconds without an added
			// sign.
			rewindLabel.setText(String.format(Locale.US,"%d Seconds", seekOffset));
			rewindLabel.startAnimation(rewindAnimation);

			return true;
		}

		if (event.getX() > (width * 2 / 3f) &&
				(event.getY() > (height / 5.) && event.getY() < ((height * 4) / 5.))) {

			singleTapEnabled = false;
			playerControlView.setControlsVisibleState(true);
			mainHandler.removeCallbacks(hideRunnable);
			mainHandler.postDelayed(hideRunnable, 500);

			seekOffset += 10;
			seekStep = +10;
			delayHandler.post(seekRunnable);

			overlayLayout.setVisibility(View.VISIBLE);
			forwardLabel.setVisibility(View.VISIBLE);
			// Locale.US keeps the digits in ASCII form whatever the device language.
			forwardLabel.setText(String.format(Locale.US, "+%d Seconds", seekOffset));
			forwardLabel.startAnimation(forwardAnimation);

			return true;
		}

		// Double taps outside both zones are still reported as handled.
		return true;
	}

	public interface GestureCallback {
		void onSeekFinished();
		void seekBy(int i);
		void zoomIn();
		void resetZoom();
	}

}
