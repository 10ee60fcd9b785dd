package com.draratro.songpal.localplayer;

public final class BuildConfig {
    public static final String[] EXCLUDED_PACKAGES = new String[]{  };
    public static final String[] INCLUDED_PACKAGES = new String[]{  };
    public static final String[] DISABLED_PACKAGES = new String[]{  };
    public static final String[] RECEIVER_CLASSES = new String[]{ "com.draratro.songpal.app.UsbDacReceiver" };
}
