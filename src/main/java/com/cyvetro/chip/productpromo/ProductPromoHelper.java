/*
 * Singleton that attaches a promo web panel to a host layout once ProductPromoManager reports a
 * downloaded title and HTML. show or showOnce records the host, builds a fresh ProductPromoWebView
 * and registers a callback with the shared manager. It then starts the fetch, but only if setURL
 * supplied a URL beforehand. The callback stores the title and HTML and calls _show, which adds
 * the panel only while a host is recorded and the helper is not paused. pause detaches the panel
 * and forgets the host, and resume attaches it to a new host and re-shows any HTML already
 * received.
 */
package com.cyvetro.chip.productpromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ProductPromoHelper {
	private static ProductPromoHelper _instance = null;

	private ProductPromoWebView webview;
	/**
	 * Host containers, checked in the order RelativeLayout, FrameLayout, LinearLayout, with the
	 * first non-null one used. show assigns only the field matching the host type and does not
	 * clear the others. A host of any other type is not recorded, so _show returns without
	 * attaching.
	 */
	private RelativeLayout viewParentRelativeLayout;
	private FrameLayout viewParentFrameLayout;
	private LinearLayout viewParentLinearLayout;

	private String strTitle;
	private String strHTMLData;

	private String strURL;

	/**
	 * Set by pause and cleared by resume. While true, a finished download is stored but not
	 * displayed.
	 */
	protected boolean isPaused = false;

	public static ProductPromoHelper shareInstance() {
		if (_instance == null) {
			_instance = new ProductPromoHelper();
		}
		return _instance;
	}

	public void setURL(String link) {
		strURL = link;
	}

	@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
	public void show(View viewParent, Context context)
	{
		if (viewParent instanceof RelativeLayout) {
			viewParentRelativeLayout = (RelativeLayout) viewParent;
		}
		else if (viewParent instanceof FrameLayout) {
			viewParentFrameLayout = (FrameLayout) viewParent;
		}
        else if (viewParent instanceof LinearLayout) {
            viewParentLinearLayout = (LinearLayout) viewParent;
        }

		webview = new ProductPromoWebView(context);

		ProductPromoManager.sharedInstance(context).setCallback(new ProductPromoManager.AsyncCallback() {
			@Override
			public void processFinish(String title, String html) {
				strTitle = title;
				strHTMLData = html;

				_show();
			}
		});
		// Without a prior setURL nothing is fetched and the panel stays detached.
		if (!TextUtils.isEmpty(strURL)) {
			ProductPromoManager.sharedInstance(context).showProductPromo(strURL);
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
	public void showOnce(View viewParent, Context context)
	{
		if (viewParent instanceof RelativeLayout) {
			viewParentRelativeLayout = (RelativeLayout) viewParent;
		}
		else if (viewParent instanceof FrameLayout) {
			viewParentFrameLayout = (FrameLayout) viewParent;
		}
        else if (viewParent instanceof LinearLayout) {
            viewParentLinearLayout = (LinearLayout) viewParent;
        }
        else if (viewParent instanceof PercentRelativeLayout) {
            viewParentRelativeLayout = (RelativeLayout) viewParent;
        }

		webview = new ProductPromoWebView(context);

		ProductPromoManager.sharedInstance(context).setCallback(new ProductPromoManager.AsyncCallback() {
			@Override
			public void processFinish(String title, String html) {
				strTitle = title;
				strHTMLData = html;

				_show();
			}
		});
		// The once path skips the remote configuration and its thresholds and treats strURL as the
		// page itself. The title passed back is empty, so _show leaves the title view as it was.
		if (!TextUtils.isEmpty(strURL)) {
			ProductPromoManager.sharedInstance(context).showProductPromoOnce(strURL);
		}
	}

	public void pause() {
		isPaused = true;
		if (viewParentRelativeLayout != null) {
			viewParentRelativeLayout.removeView(webview.getBaseView());
		}
		else if (viewParentFrameLayout != null) {
			viewParentFrameLayout.removeView(webview.getBaseView());
		}
        else if (viewParentLinearLayout != null) {
            viewParentLinearLayout.removeView(webview.getBaseView());
        }
		viewParentRelativeLayout = null;
		viewParentFrameLayout = null;
        viewParentLinearLayout = null;
	}

	public void resume(View viewParent) {
        boolean isAttachedToOtherView = false;
		// Removes the panel from the previous host first, because a view that still has a parent
		// cannot be added to another layout.
		if (viewParentRelativeLayout != null) {
			viewParentRelativeLayout.removeView(webview.getBaseView());
            isAttachedToOtherView = true;
		}
		else if (viewParentFrameLayout != null) {
			viewParentFrameLayout.removeView(webview.getBaseView());
            isAttachedToOtherView = true;
		}
        else if (viewParentLinearLayout != null) {
            viewParentLinearLayout.removeView(webview.getBaseView());
            isAttachedToOtherView = true;
        }
        if (isAttachedToOtherView) {
            viewParentRelativeLayout = null;
            viewParentFrameLayout = null;
            viewParentLinearLayout = null;
        }
        if (viewParent instanceof RelativeLayout) {
            viewParentRelativeLayout = (RelativeLayout) viewParent;
        }
        else if (viewParent instanceof FrameLayout) {
            viewParentFrameLayout = (FrameLayout) viewParent;
        }
        else if (viewParent instanceof LinearLayout) {
            viewParentLinearLayout = (LinearLayout) viewParent;
        }
		isPaused = false;
		// Only re-shows when HTML has already arrived. Otherwise the pending download callback
		// attaches the panel once it finishes.
		if (!TextUtils.isEmpty(strHTMLData)) {
            viewParent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			_show();
		}
	}

	private void _show() {
		// Both the download callback and resume land here, so with no host or while paused the
		// content is simply kept for a later resume.
		if ((viewParentRelativeLayout == null) && (viewParentFrameLayout == null) && (viewParentLinearLayout == null)) {
			return;
		}
		if (isPaused) {
			return;
		}
		if (!TextUtils.isEmpty(strTitle)) {
			webview.setTitle(strTitle);
		}
		if (!TextUtils.isEmpty(strHTMLData)) {
			webview.loadDataFromSource(strHTMLData);
		}
		if (viewParentRelativeLayout != null) {
			viewParentRelativeLayout.addView(webview.getBaseView());
		}
		else if (viewParentFrameLayout != null) {
			viewParentFrameLayout.addView(webview.getBaseView());
		}
        else if (viewParentLinearLayout != null) {
            viewParentLinearLayout.addView(webview.getBaseView());
        }
		webview.show();
	}

	public void close() {
		webview.close();
	}
}
