/*
 * Supplies the display language for the device protocol by converting the JVM default locale
 * through DisplayLangUtilMc.
 */
package com.draratro.songpal.app.storage;

import com.draratro.songpal.app.j2objc.connection.LanguageProvider;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang;
import com.draratro.songpal.tandemfamily.tandem.DisplayLangUtilMc;

import java.util.Locale;

/**
 * (j2o) An {@link LanguageProvider} implementation for Android.
 */
public class AndroidLanguageProvider implements LanguageProvider {

    @Override
    public DisplayLang get() {
        // Locale.getDefault is read on every call, so a change of locale shows up on the next get.
        return DisplayLangUtilMc.getMc1DisplayLang(Locale.getDefault());
    }
}
