/*
 * Startup runs on three paths at once: the UI thread does setup, an AsyncTask stores the version
 * pre-check in a shared field, and a plain thread waits on itself before deciding whether to move
 * on. A touch notifies that thread so its current wait ends early. If the pre-check reports the
 * version unsupported, the waiting thread never navigates, and the dialog's button closes the
 * screen instead.
 */
package cn.teldanor.socialsec.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;

import cn.teldanor.socialsec.client.net.CertPreCheckBean;
import cn.teldanor.socialsec.client.net.DataReader;

import com.ezid.social.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * Entry screen. It sets up push, update checks, the image loader and the HTTP cache, asks the
 * server whether this version is still supported, then waits and opens MainPage.
 */
public class SplashScreen extends Activity  {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Thread mSplashThread;

	private CertPreCheckBean certPreCheckBean;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// The pre-check runs concurrently with the timer thread started next, so the timer cannot
		// assume the result has arrived.
		initApp();
		
		doPreCheck();
		
		initAndStartNextActivity();
	}

	
	private void initApp() {
		
		// for Umeng push message initialization
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.onAppStart();
		
		// for Umeng update service
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		// for universal image loader
		if(!imageLoader.isInited()) {
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
	
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.memoryCache(new WeakMemoryCache())
			.defaultDisplayImageOptions(defaultOptions)
			.build();
			imageLoader.init(config);
		}
		
		// for http cache
		DataReader dr = new DataReader();
		dr.enableHttpResponseCache();
		
		
		
	}
	
	private void initAndStartNextActivity() {
		
		mSplashThread = new Thread() {
			@Override
			public void run() {
				// There are at most two waits of 2000 ms, and the second happens only if no result
				// came during the first. Example: a result at 1.5 s means one 2 s wait, while no
				// result by 2 s means 4 s in total.
				waitTwoSeconds();
				if(certPreCheckBean == null) {
					waitTwoSeconds();
				}
				
				// A missing result counts as supported, so a slow or failed check does not block
				// startup; an unsupported result leaves the exit to the dialog.
				if(certPreCheckBean == null || certPreCheckBean.isSupported()) {
					Intent intent = new Intent(SplashScreen.this, MainPage.class);
					startActivity(intent);
					SplashScreen.this.finish();
				}
			}

			
			private void waitTwoSeconds() {
				try {
					// Here this is the thread object itself, the same monitor that onTouchEvent
					// notifies through mSplashThread.
					synchronized(this) {
						wait(2000);
					}
				}
				catch(InterruptedException ex) {
				}
			}
		};
		
		mSplashThread.start();
	}
	
	/**
	 * Processes splash screen touch events
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if(evt.getAction() == MotionEvent.ACTION_DOWN) {
			// Each touch-down ends the current wait at once, so two quick taps can skip both
			// waits.
			synchronized(mSplashThread){
				mSplashThread.notifyAll();
			}
		}
		return true;
	}
	
	private void doPreCheck() {
		if(certPreCheckBean == null) {
			PreCheckTask precheckTask = new PreCheckTask();
			precheckTask.execute();
		}
	}
	
	
	private class PreCheckTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			DataReader dr = new DataReader();
			certPreCheckBean = dr.preCheck(SplashScreen.this);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(certPreCheckBean != null) {
				if(!certPreCheckBean.isSupported()) {
					showAlertDialog();
				}
			}
		}
		
		private void showAlertDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
			builder.setMessage(certPreCheckBean.getMessage());
			builder.setTitle("提示");
			builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SplashScreen.this.finish();
				}
			});
			builder.show();
		}
	}
}
