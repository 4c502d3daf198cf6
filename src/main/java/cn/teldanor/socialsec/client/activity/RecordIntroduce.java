/*
 * Shows swipeable introduction pages before recording, then hands off to a camera screen. Touches
 * feed a GestureDetector, and its fling callback moves the ViewFlipper one page forward or back
 * with matching slide animations. A listener on the outgoing animations sets a busy flag while a
 * slide runs, which blocks further flings. When the slide ends, the listener updates the page
 * indicator from the id of the page now shown.
 */
package cn.teldanor.socialsec.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ezid.social.R;
import com.umeng.analytics.MobclickAgent;

public class RecordIntroduce extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {

	private Button startRecordButton;
	private GestureDetector detector;
	private ViewFlipper viewFlipper;
	private ImageView indicateImage;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	/**
	 * Minimum horizontal travel, in pixels, between the fling's down and up events; fling speed is
	 * not checked.
	 */
	private static final int FLING_DISTANCE = 120;
	/**
	 * Set true when an outgoing slide starts and false when it ends, through animationListener;
	 * onFling does nothing while it is true.
	 */
	private Boolean isAnimationActive = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_introduce);

		startRecordButton = (Button) findViewById(R.id.startRecordButton);
		startRecordButton.setOnClickListener(this);
		
		indicateImage = (ImageView)findViewById(R.id.indicateImage);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		detector = new GestureDetector(null, this);
		
		// Only the outgoing animations carry the listener, so the busy flag and the indicator
		// follow the page leaving the screen.
		leftOutAnimation.setAnimationListener(animationListener);
		rightOutAnimation.setAnimationListener(animationListener);
	}

	@Override
	public void onClick(View arg0) {
		
		// API 14 and above open CameraActivity and older devices open CameraExActivity; both get
		// the same entity, and finish() keeps this screen off the back stack.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Intent i = new Intent(this, CameraActivity.class);
			i.putExtra("ezid_entity", this.getIntent().getSerializableExtra("ezid_entity"));
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(this, CameraExActivity.class);
			i.putExtra("ezid_entity", this.getIntent().getSerializableExtra("ezid_entity"));
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * Umeng Activity Events
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by child views arrive here, so swipes over the pages reach onFling.
		return detector.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		
		if(!isAnimationActive) {
			// e1 is the down event and e2 the up event. Example: down at x=400 and up at x=250
			// gives 150 > 120, a right-to-left swipe; up at x=300 gives only 100, so nothing
			// happens.
			if (e1.getX() - e2.getX() > FLING_DISTANCE) {
				// right to left
				if(viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1) {
					// Reached only when a later page exists, so a swipe on the last page returns
					// false.
					viewFlipper.setInAnimation(leftInAnimation);
					viewFlipper.setOutAnimation(leftOutAnimation);
					viewFlipper.showNext();
					result = true;
				}
				
			} else if (e1.getX() - e2.getX() < -FLING_DISTANCE) {
				// left to right
				if(viewFlipper.getDisplayedChild() > 0) {
					// Replaces the left pair set by any earlier forward swipe; this runs only when
					// the flipper is not on its first page.
					viewFlipper.setInAnimation(rightInAnimation);
					viewFlipper.setOutAnimation(rightOutAnimation);
					viewFlipper.showPrevious();
					result = true;
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
			isAnimationActive = false;
			
			// The flipper has already switched children by now, so this is the page just shown; an
			// id matching none of the three leaves the indicator unchanged.
			View currentView = viewFlipper.getCurrentView();
			
			if(currentView != null) {
				if(currentView.getId() == R.id.introduceFrame1View) {
					indicateImage.setImageResource(R.drawable.image_recorde_introduce_indicate_1);
				} else if(currentView.getId() == R.id.introduceFrame2View) {
					indicateImage.setImageResource(R.drawable.image_recorde_introduce_indicate_2);
				} else if(currentView.getId() == R.id.introduceFrame3View) {
					indicateImage.setImageResource(R.drawable.image_recorde_introduce_indicate_3);
				}
			}
		}
		public void onAnimationRepeat(Animation arg0) {
		}
		public void onAnimationStart(Animation arg0) {
			isAnimationActive = true;
		}
	};
}
