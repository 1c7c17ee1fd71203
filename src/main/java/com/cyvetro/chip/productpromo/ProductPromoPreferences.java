/*
 * Singleton over one private SharedPreferences file that holds two values: the last prompt time in
 * milliseconds and the use count. Getters return 0 when nothing has been stored, and setters write
 * with apply.
 */
package com.cyvetro.chip.productpromo;

import android.content.Context;
import android.content.SharedPreferences;

public class ProductPromoPreferences {
    private static ProductPromoPreferences instance = null;

    /**
     * Changing these strings would orphan values already saved on devices.
     */
    final String PREFERENCE_NAME = "productpromo_prefs";
    final String KEY_PRODUCTPROMODAYSUNTILPROMPT = "key_product_promo_days_util_prompt";
    final String KEY_PRODUCTPROMOUSESUTILPROMPT = "key_product_promo_uses_util_prompt";
    Context context;

    public ProductPromoPreferences(Context _context) {
        this.context = _context;
    }

    /**
     * Holds the first context passed in and looks up the preferences file on each access.
     */
    public static ProductPromoPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new ProductPromoPreferences(context);
        }
        return instance;
    }

    public void saveLastPromptTime(long time) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the next get sees the new value at once.
        prefs.edit().putLong(KEY_PRODUCTPROMODAYSUNTILPROMPT, time).apply();
    }

    public long getLastPromptTime() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_PRODUCTPROMODAYSUNTILPROMPT, 0);
    }

    public void saveUseCount(int uses) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_PRODUCTPROMOUSESUTILPROMPT, uses).apply();
    }

    public int getUseCount() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_PRODUCTPROMOUSESUTILPROMPT, 0);
    }
}
