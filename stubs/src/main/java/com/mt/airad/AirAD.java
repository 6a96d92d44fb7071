// Stand-in for the AirAD ad network's banner view (com.mt.airad.AirAD). No ad network exists
// here: the view stays empty and hidden and tells its listener that no ad came.
package com.mt.airad;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * An ad banner view that never receives an ad: it stays GONE, and each listener set on it is told
 * onAdReceivedFailed() once, posted to the main thread.
 */
public class AirAD extends View
{
	private final Handler _handler;
	private AirADListener _listener;

	public AirAD(Context context)
	{
		super(context);
		_handler = new Handler(context.getMainLooper());
		setVisibility(View.GONE);
	}

	/** The application id and test mode that banners would request ads with: no ad network here. */
	public static void setGlobalParameter(String appId, boolean testMode)
	{
	}

	/** Whether the banner hides itself while it has no ad: it never has one here and stays GONE. */
	public void setBackgroundAutoHidden(boolean hidden)
	{
	}

	/** Sets the listener and posts to it that no ad was received. */
	public void setAirADListener(AirADListener listener)
	{
		_listener = listener;
		if (listener == null)
			return;
		_handler.post(new Runnable()
		{
			public void run()
			{
				// Only the listener still set hears the answer.
				if (_listener == listener)
					listener.onAdReceivedFailed();
			}
		});
	}

	/** Ad events of a banner. */
	public interface AirADListener
	{
		void onAdBannerClicked();

		void onAdBannerDidDismiss();

		void onAdBannerDidShow();

		void onAdBannerWillDismiss();

		void onAdBannerWillShow();

		void onAdContentDidDismiss();

		void onAdContentDidShow();

		void onAdContentLoadFinished();

		void onAdContentWillDismiss();

		void onAdContentWillShow();

		void onAdReceived();

		void onAdReceivedFailed();

		void onAirADFailed();
	}
}
