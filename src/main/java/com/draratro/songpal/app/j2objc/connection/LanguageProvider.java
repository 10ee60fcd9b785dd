/*
 * Supplies a display language on demand through its single get method.
 */
package com.draratro.songpal.app.j2objc.connection;

import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang;

public interface LanguageProvider {
    DisplayLang get();
}
