/*
 * Singleton that decides, from a remote JSON configuration and locally stored counters, whether to
 * fetch a promo page and hand it over. The first sharedInstance call in a process counts one use.
 * showProductPromo downloads the configuration, checks the enable flag and the uses and days
 * thresholds, picks one listed promo at random and downloads its page. showProductPromoOnce
 * downloads a page directly. Both deliver through the single registered callback, then reset the
 * use count and the last prompt time.
 */
package com.cyvetro.chip.productpromo;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ProductPromoManager {
	public interface AsyncCallback {
		void processFinish(String title, String html);
	}

	private static ProductPromoManager _instance = null;

	private AsyncCallback callback = null;
	private Context context;

	public ProductPromoManager(Context _context) {
		this.context = _context;
		incrementUses();
	}

	/**
	 * Keeps the context from the first call for the life of the instance; later contexts are
	 * ignored.
	 */
	public static ProductPromoManager sharedInstance(Context context) {
		if (_instance == null) {
			_instance = new ProductPromoManager(context);
		}
		return _instance;
	}

	/**
	 * Returns null on a parse exception, and showProductPromo then does nothing.
	 */
	private static ProductPromo LoadProductPromoJSONFromString(String src) {
		Gson gson = new Gson();
		Type type = new TypeToken<ProductPromo>() {}.getType();
		ProductPromo promo = null;

		try {
			promo = gson.fromJson(src, type);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return promo;
	}

	public void setCallback(AsyncCallback _callback) {
		this.callback = _callback;
	}

	private void incrementUses() {
		int uses = ProductPromoPreferences.getInstance(context).getUseCount();
		uses++;
		ProductPromoPreferences.getInstance(context).saveUseCount(uses);
	}

	private void resetUses() {
		int uses = 0;
		ProductPromoPreferences.getInstance(context).saveUseCount(uses);
	}

	private void resetLastPromptDate() {
		long now = System.currentTimeMillis();
		ProductPromoPreferences.getInstance(context).saveLastPromptTime(now);
	}

	private int getDaysBetweenDates() {
		long last = ProductPromoPreferences.getInstance(context).getLastPromptTime();
		Date lastPromptDate = null;
		if (last > 0) {
			lastPromptDate = new Date(last);
		}
		int daysBetweenDates = 0;
		if (lastPromptDate != null) {
			Date currentDate = new Date();
			// Whole days, truncated. For example, 47 hours is 169200000 ms, and dividing by
			// 86400000 gives 1. A stored time of 0 means none was recorded and gives 0 days.
			daysBetweenDates = (int) ((currentDate.getTime() - lastPromptDate.getTime()) / (1000 * 60 * 60 * 24));
		}
		return daysBetweenDates;
	}

	public void showProductPromo(String link) {
		DownloadTextTask task = new DownloadTextTask();
		task.setCallback(new DownloadTextTask.AsyncCallback() {
			@Override
			public void processFinish(String results) {
				ProductPromo promo = LoadProductPromoJSONFromString(results);
				if (promo != null) {
					boolean productPromoEnabled = promo.getProductPromoEnabled();
					int daysUntilPrompt = promo.getProductPromoDaysUntilPrompt();
					int usesUntilPrompt = promo.getProductPromoUsesUntilPrompt();
					List<ProductPromo.PromoData> productPromoData = promo.getProductPromoData();
					if (productPromoEnabled) {
						long last = ProductPromoPreferences.getInstance(context).getLastPromptTime();
						// On the first enabled run the clock starts now, so a positive
						// daysUntilPrompt blocks the first prompt.
						if (last == 0) {
							resetLastPromptDate();
						}
						int uses = ProductPromoPreferences.getInstance(context).getUseCount();
						int daysBetweenDates = getDaysBetweenDates();
						// Example: with usesUntilPrompt 3 and daysUntilPrompt 2, a prompt needs at
						// least three counted uses and two whole days since the stored time.
						if ((uses >= usesUntilPrompt) && (daysBetweenDates >= daysUntilPrompt)) {
							if ((productPromoData != null) && (productPromoData.size() > 0)) {
								Random random = new Random();
								random.setSeed(System.currentTimeMillis());
								int showIndex = Math.abs(random.nextInt()) % productPromoData.size();
								ProductPromo.PromoData showAds = productPromoData.get(showIndex);
								final String adsTitle = showAds.getTitle();
								String adsLink = showAds.getURL();

								if ((adsLink != null) && (adsLink.length() > 0)) {
									DownloadTextTask htmlTask = new DownloadTextTask();
									htmlTask.setCallback(new DownloadTextTask.AsyncCallback() {
										@Override
										public void processFinish(String results) {
											// Counters reset only when a listener is registered,
											// so a page downloaded with no listener does not
											// restart the thresholds.
											if (callback != null) {
												callback.processFinish(adsTitle, results);
                                                resetUses();
                                                resetLastPromptDate();
											}
										}
									});
									htmlTask.execute(adsLink);
								}
							}
						}
					}
				}
			}
		});
		task.execute(link);
	}

	public void showProductPromoOnce(String url) {
		DownloadTextTask htmlTask = new DownloadTextTask();
		htmlTask.setCallback(new DownloadTextTask.AsyncCallback() {
			@Override
			public void processFinish(String results) {
				if (callback != null) {
					callback.processFinish("", results);
                    resetUses();
                    resetLastPromptDate();
				}
			}
		});
		htmlTask.execute(url);
	}
}
