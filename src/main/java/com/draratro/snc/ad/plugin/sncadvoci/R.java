package com.draratro.snc.ad.plugin.sncadvoci;

/**
 * Constants defined from resource files
 */
public final class R {
    public static final class drawable {

        public static int base_dialog = 2131232524;
        public static int status_progress = 2131232525;
        public static int status_reload = 2131232526;
        public static int ic_speaker = 2131232527;
        public static int status_reload_enable = 2131232528;
        public static int ic_label_no = 2131232529;

    }
}
