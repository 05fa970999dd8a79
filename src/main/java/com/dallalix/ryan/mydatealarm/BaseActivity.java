package com.dallalix.ryan.mydatealarm;

import android.app.Activity;
import android.widget.Toast;

/**
 * Base of all screens: a short Toast helper.
 */
public class BaseActivity extends Activity {
	/**
	 * Shows the text briefly on this screen; any subclass can call it without a Context argument.
	 */
	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
