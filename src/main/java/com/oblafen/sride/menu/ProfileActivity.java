/*
 * Placeholder profile screen that shows a header and a text in the shared menu font. Its back
 * button finishes it.
 */
package com.oblafen.sride.menu;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblafen.sride.R;

public class ProfileActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		setContentView(R.layout.activity_profile);
		// Loads the shared menu font only if it is still null.
		if(HomeActivity.mainFont==null) HomeActivity.mainFont = Typeface.createFromAsset(getAssets(), "MainF");
		
		((TextView)findViewById(R.id.header_profile)).setTypeface(HomeActivity.mainFont);
		((TextView)findViewById(R.id.textView_profile_toBeImplemented)).setTypeface(HomeActivity.mainFont);
		((Button)findViewById(R.id.button_profile_back)).setOnClickListener(backBListener);
	}

	View.OnClickListener backBListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onPause(){
		super.onPause();
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
}
