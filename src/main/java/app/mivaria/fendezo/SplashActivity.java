/*
 * Shows the splash layout and spins the logo once over 1.5 seconds. After 1.8 seconds it opens the
 * contact list, from a background thread by way of the UI thread, then finishes itself.
 */
package app.mivaria.fendezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

public class SplashActivity extends Activity{

	private ImageView logo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		logo=(ImageView)findViewById(R.id.iv_logo);
		logo.animate().rotation(360).setDuration(1500);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits past the 1500 ms rotation before leaving.
					Thread.sleep(1800);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Not after Back, nor from a splash that is being recreated, as that one
							// waits and opens the list itself.
							if (isFinishing() || isChangingConfigurations()) {
								return;
							}
							Intent contactList=new Intent().setClass(SplashActivity.this, PhoneContactList.class);
							startActivity(contactList);
							// Finishing removes the splash from the back stack, so Back from the
							// list does not return here.
							finish();
						}
					});
					
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.e("", "Error  in splashActivity");
				}

			}
		}).start();
	}
	

}
