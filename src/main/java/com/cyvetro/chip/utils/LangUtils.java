/*
 * Applies the locale string kept by Settings to the default Locale and to the app's resources, so
 * that later string lookups use that language.
 */
package com.cyvetro.chip.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LangUtils {

    public static void initLanguage(Context context) {
        String lang = Settings.getLocale(context);
        @SuppressWarnings("deprecation")
        Locale newLocale = new Locale(lang);
        Settings.setLocale(context,lang);

        Locale.setDefault(newLocale);
        // This uses a new, empty Configuration with only the locale set, and passes null display
        // metrics.
        Configuration config = new Configuration();
        config.locale = newLocale;

        context.getApplicationContext().getResources()
                .updateConfiguration(config, null);


    }

    public static void ApplyLangChanged(Context context) {
        if ( context != null ) {
            // Unlike initLanguage, this edits the given context's current configuration and keeps
            // its display metrics, so only the locale changes.
            Configuration config = context.getResources().getConfiguration();
            @SuppressWarnings("deprecation")
            Locale locale = new Locale(Settings.getLocale(context));
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
}
