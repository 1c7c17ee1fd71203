/*
 * Wraps an inflated layout that holds a dim backdrop, a WebView, a title and a close button,
 * scaling them by Settings.scaleRatio. The helper fills in the title and HTML, adds getBaseView to
 * a host layout and calls show. close blanks the page and hides the base view without removing it
 * from its parent.
 */
package com.cyvetro.chip.productpromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetro.chip.R;
import com.cyvetro.chip.utils.Settings;

public class ProductPromoWebView {
	private View vBase;
	private WebView vWeb;
	private TextView tvTitle;

	@SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
	ProductPromoWebView(Context context)
	{
		// Inflated with no parent, so the caller must add it to a layout.
		vBase = LayoutInflater.from(context).inflate(R.layout.menu_web, null);
		vBase.setVisibility(View.VISIBLE);

		RelativeLayout viewBlackLayer = (RelativeLayout)vBase.findViewById(R.id.viewBlackLayer);
		// Consumes every touch on the backdrop so it does not reach views underneath; on release
		// it fires a click on the backdrop.
		viewBlackLayer.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP: {
						view.performClick();
						break;
					}
				}
				return true;
			}
		});

		vWeb = (WebView)vBase.findViewById(R.id.viewWeb);
		vWeb.getSettings().setJavaScriptEnabled(true);
		vWeb.setWebChromeClient(new WebChromeClient());
		vWeb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return false; // let the WebView load the URL itself
			}
		});

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vWeb.getLayoutParams();
		// Margins scale by the ratio. The top margin also gets half the height times (ratio - 1),
		// because scaleY grows the view about its centre. Example: with ratio 1.5, top margin 20
		// and height 400, the top margin becomes 30 + 100 = 130.
		params.setMargins((int)(params.leftMargin * Settings.scaleRatio),
				(int)(params.topMargin * Settings.scaleRatio + params.height / 2 * (Settings.scaleRatio - 1)),
				(int)(params.rightMargin * Settings.scaleRatio),
				(int)(params.bottomMargin * Settings.scaleRatio));
		vWeb.setScaleX(Settings.scaleRatio);
		vWeb.setScaleY(Settings.scaleRatio);

		Button buttonClose = (Button)vBase.findViewById(R.id.buttonClose);
		buttonClose.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP: {
						v.performClick();
						break;
					}
				}
				// Runs for every touch event on the button, including the initial press, so the
				// panel hides as soon as the button is touched.
				close();
				return true;
			}
		});

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)buttonClose.getLayoutParams();
		params1.setMargins((int)(params1.leftMargin * Settings.scaleRatio),
				(int)(params1.topMargin * Settings.scaleRatio),
				(int)(params1.rightMargin * Settings.scaleRatio),
				(int)(params1.bottomMargin * Settings.scaleRatio));
		// The button is resized through its layout params rather than setScaleX, unlike the
		// WebView and title.
		params1.width = (int)(params1.width * Settings.scaleRatio);
		params1.height = (int)(params1.height * Settings.scaleRatio);

		tvTitle = (TextView)vBase.findViewById(R.id.viewTitle);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)tvTitle.getLayoutParams();
		params2.setMargins((int)(params2.leftMargin * Settings.scaleRatio),
				(int)(params2.topMargin * Settings.scaleRatio),
				(int)(params2.rightMargin * Settings.scaleRatio),
				(int)(params2.bottomMargin * Settings.scaleRatio));
		tvTitle.setScaleX(Settings.scaleRatio);
		tvTitle.setScaleY(Settings.scaleRatio);
	}

	public void loadDataFromSource(String htmlData)
	{
		if (vWeb != null) {
			vWeb.loadData(htmlData, "text/html", "UTF-8");
		}
	}

	public void setTitle(String title)
	{
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public boolean isShown()
	{
		return (vBase.getVisibility() == View.VISIBLE);
	}

	public View getBaseView()
	{
		return vBase;
	}

	public void close()
	{
		// Loading an empty URL clears the page. The base view stays in its parent with only its
		// visibility changed, so show reveals it again.
		vWeb.loadUrl("");
		if (vBase != null) {
			vBase.setVisibility(View.GONE);
		}
	}

	public void show()
	{
		vBase.setVisibility(View.VISIBLE);
	}
}
