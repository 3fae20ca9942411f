/*
 * Shows the client download link from CommonUtils.getForPCorMACURL on a title-less screen.
 * onCreate calls initViews, which sets the layout, fills in the link text and wires the two
 * buttons. Close just finishes, while Send opens a share chooser with the link and then finishes.
 * finish is overridden so every exit fades out.
 */
package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadOtherClientActivity extends SimpleBaseActivity {

	private static final Logger Log = LoggerFactory.getLogger(DownloadOtherClientActivity.class);

	private Button mbtnClose = null;
	private Button mbtnSend = null;

	private TextView tv_download_url = null;

	private void initViewActions() {
		mbtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DownloadOtherClientActivity.this.finish();
			}
		});

		// finish runs right after the chooser is started, so this screen closes whether or not the
		// user goes on to share.
		mbtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				shareDownloadLink();
				DownloadOtherClientActivity.this.finish();
			}
		});
	}

	private void initViews() {
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.download_other_client);

		mbtnClose = (Button) findViewById(R.id.btn_close);
		mbtnSend = (Button) findViewById(R.id.btn_send_url);
		tv_download_url = (TextView) findViewById(R.id.tv_download_url);

		String download_url = CommonUtils.getForPCorMACURL(this.getApplicationContext());
		tv_download_url.setText(download_url);

		initViewActions();
	}

	private void shareDownloadLink() {
		GlobalTracker.getInstance(getApplicationContext()).sendEvent(
				"CAT_AndroidSideBar",
				"action_PromoteDesktop",
				"promoteDesktop_ShareTheDownloadLink");

		Log.debug("try to share download link");
		String title = this.getString(R.string.download_link_share_title);

		// The URL is fetched again rather than read from the TextView, and it is appended directly
		// after the description string with no separator added.
		String url = CommonUtils.getForPCorMACURL(this.getApplicationContext());
		String content = this.getString(R.string.download_link_share_desc) + url;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(intent,
				getResources().getString(R.string.share_title)));
	}

	/**
	 * Both buttons and the back key end here, so all of them get the fade transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultOrientation(this);

		Log.debug("open download other client page");
		initViews();
	}
}
