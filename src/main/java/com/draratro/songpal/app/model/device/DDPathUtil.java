package com.draratro.songpal.app.model.device;

import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DDPathUtil {

    private static final String logTag = DDPathUtil.class.getSimpleName();

    /**
     * Keys must match the model name exactly, with case, and several models share one suffix. The
     * unmodifiable wrapper keeps callers from changing the table.
     */
    private static final Map<String, String> ddPathMap = Collections.unmodifiableMap(
        new HashMap<String, String>() {{
            put("HT-Z3000", ":54380/MediaRenderer_HT-Z3000.xml");
            put("HT-Z9F", ":54380/MediaRenderer_HT-ZF9.xml");
            put("HT-ZF9", ":54380/MediaRenderer_HT-ZF9.xml");
            put("SRS-RA5000", ":54380/DDD.xml");
            put("SRS-RA3000", ":54380/DDD.xml");
            put("SRS-HG1", ":54380/MediaRenderer_SRS-HG1.xml");
            put("SRS-HG10", ":54380/MediaRenderer_SRS-HG1.xml");
            put("SRS-ZR5", ":54380/MediaRenderer_SRS-ZR5.xml");
            put("SRS-ZR7", ":54380/MediaRenderer_SRS-ZR7.xml");
            put("HT-XT2", ":52323/dmr.xml");
            put("LSPX-S2", ":54380/MediaRenderer_LSPX-S2.xml");
            put("SRS-XB501G", ":54380/DDD.xml");
            put("SRS-XB402M", ":49152/Scalardevicedesc.xml");
            put("SRS-XB402G", ":49153/Scalardevicedesc.xml");
            put("HT-A7000", ":54380/MediaRenderer_HT-A7000.xml");
            put("HT-A9", ":54380/MediaRenderer_HT-A9.xml");
        }}
    );

    public static String buildDdPath(String modelName, String ipAddress) {

        SpLog.debug(logTag, "getDDPathfromModelName [ modelName : " + modelName
            + ", ipAddress : " + ipAddress + " ]");

        // Both parts are needed for a URL, so a missing model name or address gives null before
        // any lookup.
        if (TextUtils.isEmpty(modelName) || TextUtils.isEmpty(ipAddress)) {
            return null;
        }

        String ddPath = ddPathMap.get(modelName);
        SpLog.debug(logTag, "[ ddPath : " + ddPath + " ]");

        // Models without an entry give null here rather than a URL with no port or path.
        if (TextUtils.isEmpty(ddPath)) {
            return null;
        }

        return "http://" + ipAddress + ddPath;
    }

}
