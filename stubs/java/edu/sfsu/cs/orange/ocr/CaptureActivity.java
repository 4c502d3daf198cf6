/*
 * Stand-in for the outside ID-card OCR capture (camera and Tesseract), which is not part of this
 * build. It only says so.
 */
package edu.sfsu.cs.orange.ocr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("身份证识别不在此版本中，请使用二维码扫描");
		setContentView(text);
	}
}
