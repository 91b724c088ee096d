/*
 * Shows the splash layout, then after SPLASH_MILLIS starts HomeActivity and finishes itself.
 */
package com.oblafen.sride.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.oblafen.sride.R;

public class SplashActivity extends Activity {
	
	/**
	 * 2000 ms; a test moves the clock on by 3 s to get past this delay.
	 */
	private static final int SPLASH_MILLIS = 2000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		setContentView(R.layout.activity_splash);
		
		// Shows the logo for a while, then hands over to the home screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, HomeActivity.class));
				// Finishing takes the splash off the back stack, so back from Home does not lead
				// to it.
				finish();
			}
		}, SPLASH_MILLIS);
	}
}
