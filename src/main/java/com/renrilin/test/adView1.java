/*
 * Hosts an AirAD banner inside a RelativeLayout that stays GONE until the ad listener reports an
 * ad or its content showing, and hides it again on dismissal or failure. Both constructors run the
 * same steps: set the global parameter, build the banner, attach the listener, then add the banner
 * as the layout's only child.
 */
package com.renrilin.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mt.airad.AirAD;

public class adView1 extends RelativeLayout
{

	/**
	 * Used when the view is built in code.
	 */
	public adView1(Context paramContext)
	{
		super(paramContext);

		// Starting as GONE keeps the empty container out of layout measurement, so it takes no
		// space before the first ad arrives.
		this.setVisibility(RelativeLayout.GONE);

		AirAD.setGlobalParameter("YOUR_AIRAD_APP_ID", false);// 设置广告的APPID

		AirAD airAd = new AirAD(paramContext);
		airAd.setBackgroundAutoHidden(true);// 是否需要在没有广告时隐藏广告

		// The anonymous listener reaches this layout through a final local to change its
		// visibility from the callbacks.
		final RelativeLayout view = this;
		// Callbacks with empty bodies leave visibility as it is; only the receive, show, dismiss
		// and failure callbacks switch between VISIBLE and GONE.
		airAd.setAirADListener(new AirAD.AirADListener()
		{

			public void onAdBannerClicked()
			{
				// 广告点击
			}

			public void onAdBannerDidDismiss()
			{
				// 广告消失
				view.setVisibility(RelativeLayout.GONE);
			}

			public void onAdBannerDidShow()
			{
				// 广告已显示
			}

			public void onAdBannerWillDismiss()
			{
				// 广告即将消失
			}

			public void onAdBannerWillShow()
			{
				// 广告即将展示
				view.setVisibility(RelativeLayout.VISIBLE);
			}

			public void onAdContentDidDismiss()
			{
				// 展示的内容被关闭
				view.setVisibility(RelativeLayout.GONE);
			}

			public void onAdContentDidShow()
			{
				// 展示的内容已展出
				view.setVisibility(RelativeLayout.VISIBLE);
			}

			public void onAdContentLoadFinished()
			{
				// 内容加载完成
			}

			public void onAdContentWillDismiss()
			{
				// 展示的内容即将被关闭
			}

			public void onAdContentWillShow()
			{
				// 展示的内容即将被展出
				view.setVisibility(RelativeLayout.VISIBLE);
			}

			public void onAdReceived()
			{

				// 收到广告
				view.setVisibility(RelativeLayout.VISIBLE);
			}

			// Fetch failure and framework failure both hide the container, so a failed banner
			// leaves no blank area on screen.
			public void onAdReceivedFailed()
			{
				// 获取广告失败
				view.setVisibility(RelativeLayout.GONE);
			}

			public void onAirADFailed()
			{
				// 广告框架初始化失败
				view.setVisibility(RelativeLayout.GONE);
			}

		});

		this.addView(airAd);

		this.setFocusable(true);
		this.setClickable(true);
	}

	/**
	 * Used when the view is inflated from XML; the attributes go to the parent so layout settings
	 * declared there apply.
	 */
	public adView1(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);

		this.setVisibility(RelativeLayout.GONE);

		AirAD.setGlobalParameter("YOUR_AIRAD_APP_ID", false);// 设置广告的APPID

		AirAD airAd = new AirAD(paramContext);

		airAd.setBackgroundAutoHidden(true);// 是否需要在没有广告时隐藏广告

		final RelativeLayout view = this;
		airAd.setAirADListener(new AirAD.AirADListener()
		{

			public void onAdBannerClicked()
			{
				// 广告点击
			}

			public void onAdBannerDidDismiss()
			{
				// 广告消失
				view.setVisibility(RelativeLayout.GONE);
			}

			public void onAdBannerDidShow()
			{
				// 广告已显示
			}

			public void onAdBannerWillDismiss()
			{
				// 广告即将消失
			}

			public void onAdBannerWillShow()
			{
				// 广告即将展示
				view.setVisibility(RelativeLayout.VISIBLE);
			}

			public void onAdContentDidDismiss()
			{
				// 展示的内容被关闭
				view.setVisibility(RelativeLayout.GONE);
			}

			public void onAdContentDidShow()
			{
				// 展示的内容已展出
				view.setVisibility(RelativeLayout.VISIBLE);
			}

			public void onAdContentLoadFinished()
			{
				// 内容加载完成
			}

			public void onAdContentWillDismiss()
			{
				// 展示的内容即将被关闭
			}

			public void onAdContentWillShow()
			{
				// 展示的内容即将被展出
				view.setVisibility(RelativeLayout.VISIBLE);
			}

			public void onAdReceived()
			{

				// 收到广告
				view.setVisibility(RelativeLayout.VISIBLE);
			}

			public void onAdReceivedFailed()
			{
				// 获取广告失败
				view.setVisibility(RelativeLayout.GONE);
			}

			public void onAirADFailed()
			{
				// 广告框架初始化失败
				view.setVisibility(RelativeLayout.GONE);
			}

		});

		// With the banner as the only child, hiding this container hides the ad.
		this.addView(airAd);

		this.setFocusable(true);
		this.setClickable(true);

	}

}
