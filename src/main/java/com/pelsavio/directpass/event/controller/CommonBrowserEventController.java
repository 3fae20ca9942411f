/*
 * Relays selected job events from the EventBus to an AIDL callback and can start a background
 * sync. The caller must register an instance on the bus for onPwMJobsEvent to be delivered.
 */
package com.pelsavio.directpass.event.controller;

import android.content.Context;
import android.os.RemoteException;

import com.pelsavio.directpass.RetrofitTask.PwMJobsExecutor;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.utils.ICommonAidlCallback;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonBrowserEventController
{
	static final Logger Log = LoggerFactory.getLogger(CommonBrowserEventController.class);

	private ICommonAidlCallback mCallback;
	private Context mContext;

	public CommonBrowserEventController(Context ctx, ICommonAidlCallback callback)
	{
		mContext = ctx;
		mCallback = callback;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPwMJobsEvent(PwMJobsEvent ev) throws RemoteException
	{
		Log.info("onPwMJobsEvent:" + ev.what);
		// Only codes 5500 and 5501 reach the callback; a RemoteException from it propagates out of
		// the subscriber.
		switch (ev.what) {
			case 5500:
			case 5501:
				mCallback.actionPerformed(ev.what);
				break;
			default:
				break;
		}
		return;
	}

	public void syncNow()
	{
		// Each call starts a new thread, so the caller is not blocked while the sync runs.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				PwMJobsExecutor.getInstance().syncNow(mContext, 8000);
			}
		}).start();
	}
}
