/*
 * Shown when there is no network. The try-again button checks connectivity again: if a network is
 * connected it opens WelcomePageActivity with EXTRA_SigninDirectly set and closes itself,
 * otherwise it shows a long toast and stays open.
 */
package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.utils.DeviceUtils;

public class ErrorBlockingActivity extends BaseActivity implements View.OnClickListener {
	private Button mTryAgainButton;
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_try_again){
			if (DeviceUtils.isNetworkConnected(this)) {
				
				log.debug("Open WelcomePageActivity: Sign in directly");
				
	            Intent intent = new Intent(ErrorBlockingActivity.this,
	                    WelcomePageActivity.class);
	            intent.putExtra(WelcomePageActivity.EXTRA_SigninDirectly, true);
	            startActivity(intent);
	            
	            // Zero animation ids make the switch to the welcome screen instant.
	            overridePendingTransition(0,0);
	            
			    finish();
			} else {
				 Toast.makeText(this, R.string.error_no_internet,
	                    Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultOrientation(this);
		setContentView(R.layout.fragment_network_error);
		// With the action bar hidden, the screen shows only the layout's content.
		getSupportActionBar().hide();
		mTryAgainButton = (Button) findViewById(R.id.btn_try_again);
		mTryAgainButton.setOnClickListener(this);
	}

}
