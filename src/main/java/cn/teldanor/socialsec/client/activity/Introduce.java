/*
 * Shows a swipeable introduction whose pages sit in a ViewFlipper, with an indicator image and two
 * buttons, one to start certification by scanning and one to log in again. Each time the screen
 * resumes it asks the content provider for rows marked as the primary account, and if any exists
 * it opens MainPage and closes itself. Touches that reach the activity go through a
 * GestureDetector, and only onFling acts on them, moving one page when the horizontal distance
 * exceeds FLING_DISTANCE. The listener on the two out animations blocks further flings while a
 * page change runs and updates the indicator when it ends.
 */
package cn.teldanor.socialsec.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.teldanor.socialsec.client.Constants;
import cn.teldanor.socialsec.client.data.EzidDataProvider;

import com.ezid.social.R;
import com.umeng.analytics.MobclickAgent;

import edu.sfsu.cs.orange.ocr.CaptureActivity;

/**
 * 应用介绍页面的控制器类
 *
 */
public class Introduce extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_introduce);
        
        startCertButton = (Button)findViewById(R.id.startCertButton);
        startCertButton.setOnClickListener(this);
        indicateImage = (ImageView)findViewById(R.id.indicateImage);
        viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
        
        reLoginButton = (Button)findViewById(R.id.reLoginButton);
        reLoginButton.setOnClickListener(this);
        
        leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        
        // The detector reports gestures to this class's OnGestureListener methods; only onFling
        // changes anything.
        detector = new GestureDetector(null, this);
        
        // Only the out animations get the listener, so the busy flag covers the out animation of
        // each page change.
        leftOutAnimation.setAnimationListener(animationListener);
        rightOutAnimation.setAnimationListener(animationListener);
        
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		/**
		 * 如果用户已经登陆过，说明已经看过了向导界面，需要跳转到主页面
		 */
		boolean firstUse = true;
		// Only whether a matching row exists matters, so the sort order has no effect on the
		// result.
		String selectString = "primery_account=1";
		Cursor cursor = getContentResolver().query(EzidDataProvider.CONTENT_URI_TASKS, null, 
				selectString, null, "_id DESC");
		if(cursor.moveToFirst()) {
			firstUse= false;
		}
		
		cursor.close();
		// Example: one matching row makes moveToFirst true, so MainPage starts and this screen
		// finishes, and a user who has logged in never sees the introduction again.
		if(!firstUse) {
			Intent i = new Intent(this, MainPage.class);
			startActivity(i);
			finish();
		}
		// Still reached after finish, which keeps the analytics resume paired with the onPause
		// that follows.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.startCertButton) {
			startCertActivity();
		} else if(v.getId() == R.id.reLoginButton) {
			startReLoginActivity();
		}
		
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only touches that no child view consumed, and passes each one to the detector.
		return detector.onTouchEvent(event);
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled = false;
		
		// Flings that arrive during a page change are ignored, so a page is never skipped halfway
		// through an animation.
		if(!isAnimationActive) {
			// A positive difference means the finger moved left. For example, down at x=400 and up
			// at x=250 gives 150 > 120, which shows the next page unless the last child is already
			// shown. Differences from -120 to 120 do nothing.
			if(e1.getX() - e2.getX() > FLING_DISTANCE) {
				int displayedChild = viewFlipper.getDisplayedChild();
				if(displayedChild < viewFlipper.getChildCount() - 1) {
					viewFlipper.setInAnimation(leftInAnimation);
					viewFlipper.setOutAnimation(leftOutAnimation);
					viewFlipper.showNext();
					handled = true;
				}
			} else if(e1.getX() - e2.getX() < -FLING_DISTANCE) {
				int displayedChild = viewFlipper.getDisplayedChild();
				if(displayedChild > 0) {
					viewFlipper.setInAnimation(rightInAnimation);
					viewFlipper.setOutAnimation(rightOutAnimation);
					viewFlipper.showPrevious();
					handled = true;
				}
			}
		}
		
        // True only when a page actually changed.
        return handled;
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	//跳转到重新登陆页面
	private void startReLoginActivity() {
		Intent i = new Intent(this, Relogin.class);
		startActivity(i);
	}
	
	//根据上次使用的扫描方法跳转到相应的页面
	private void startCertActivity() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing preference defaults to the barcode scan. Only the ID card scan opens
		// CaptureActivity; every other value opens QcodeScan.
		int lastScanMethod = sharedPreferences.getInt("last_used_scan_method",
				Constants.SCAN_METHOD_BARCODE);
		
		Intent i;
		if(lastScanMethod == Constants.SCAN_METHOD_IDCARD) {
			i = new Intent(this, CaptureActivity.class);
			// The ID card capture screen opens without the window transition animation.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		} else {
			i = new Intent(this, QcodeScan.class);
		}
		
		startActivity(i);
	}
	
	private Button startCertButton;
	private Button reLoginButton;
	
	//当前是否有动画正在执行
	private Boolean isAnimationActive = false;
	
	private Animation leftOutAnimation;
	private Animation leftInAnimation;
	private Animation rightOutAnimation;
	private Animation rightInAnimation;
	
	private GestureDetector detector;
	
	//滑动切换页面所需的最小距离
	private static final int FLING_DISTANCE = 120;
	
	private ViewFlipper viewFlipper;
	private ImageView indicateImage;
	
	//动画结束时根据当前页面切换指示条图片
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			isAnimationActive = false;
			View view = viewFlipper.getCurrentView();
			// With no current view the indicator keeps its image, but the busy flag has already
			// been cleared.
			if(view == null) {
				return;
			}
			
			int id = view.getId();
			
			// Each of the three frame view ids selects its own indicator drawable; a view with any
			// other id leaves the image unchanged.
			if(id == R.id.introduceFrame1View) {
				indicateImage.setImageResource(R.drawable.image_introduce_frame1_indicate);
			} else if(id == R.id.introduceFrame2View) {
				indicateImage.setImageResource(R.drawable.image_introduce_frame2_indicate);
			} else if(id == R.id.introduceFrame3View) {
				indicateImage.setImageResource(R.drawable.image_introduce_frame3_indicate);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Set at the start of the out animation and cleared in onAnimationEnd.
			isAnimationActive = true;
		}
		
	};
    
}
