/*
 * Gates entry behind a one-time nickname check. If the stored promo flag is already set, onCreate
 * forwards straight to SplashActivity. Otherwise it shows a form whose button passes the typed
 * nickname to validateCode. That method calls getStringFromUrl, which posts the request on a
 * helper thread, joins it and returns the static httpResponse. A body of exactly "OK" sets the
 * flag and opens the splash screen; any other outcome shows a toast and closes the activity.
 */
package com.oblafen.sride.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblafen.sride.R;
import com.oblafen.sride.utils.PersistenceManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BStart extends Activity {
	/**
	 * Written by the helper thread and read after the join. It is reset to null before each
	 * request, so a failed call yields null instead of an earlier body.
	 */
	static String httpResponse = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The early return skips all layout setup, so an activated install never sees the form.
		if(PersistenceManager.getInstance(this).isPromoActivated()){
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return;
		}
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		setContentView(R.layout.bstart);
		// The font is created only when still null, so whichever screen opens first loads it and
		// the others reuse it.
		if(HomeActivity.mainFont==null) HomeActivity.mainFont = Typeface.createFromAsset(getAssets(), "MainF");
		((TextView)findViewById(R.id.header_bstart)).setTypeface(HomeActivity.mainFont);
		((EditText)findViewById(R.id.editText_bstart_nick)).setTypeface(HomeActivity.mainFont);
		((TextView)findViewById(R.id.text_bstart_description)).setTypeface(HomeActivity.mainFont);
		
		final EditText promoCode = (EditText)findViewById(R.id.editText_bstart_nick);
		findViewById(R.id.button_bstart_activate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateCode(promoCode.getText().toString());
			}
		});
	}
	
	private void validateCode(String nick){
		// The nickname is URI-encoded before being appended to the query, so "a b" is sent as
		// "a%20b".
		String response = getStringFromUrl("http://beta.example/betaVerification.php?nick="+Uri.encode(nick));
		// A null response covers network errors and non-200 statuses. The comparison is exact, so
		// a body such as "OK\n" also counts as a failure.
		if(response!=null && response.equals("OK")){
			PersistenceManager.getInstance(this).activatePromo();
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
		else{
			Toast.makeText(getApplicationContext(), "Your nickname is not registered (or no internet access available)", Toast.LENGTH_LONG).show();
			// Failure also finishes the activity, so retrying means opening this screen again.
			finish();
		}
	}
	
	// Runs the request on a worker thread and blocks until it finishes.
	private String getStringFromUrl(final String url){
		httpResponse = null;
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					HttpClient hc = new DefaultHttpClient();
					HttpPost post = new HttpPost(url);
					HttpResponse rp = hc.execute(post);
					// Only a 200 status stores the body; any other status leaves httpResponse
					// null.
					if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
						httpResponse = EntityUtils.toString(rp.getEntity());
						Log.v("ASDFASDFASDF", httpResponse);
					}
				}
				catch(IOException e){e.printStackTrace();Log.e("ASDF", e.toString());}
			}
		});
		thr.start();
		// The join makes the call synchronous for the caller. An interruption is swallowed, and
		// the current value, possibly null, is returned.
		try{thr.join();}catch(Exception e){}
		return httpResponse;
	}
}
