/*
 * Formats a name, version and project pair as one product token. The NA substitution happens once
 * in the constructor, so toString only joins the fields.
 */
package com.draratro.csx.quiver.core.common.useragent;

import com.draratro.csx.quiver.core.common.util.StringUtil;

/**
 * Renders "name/version (project/projectVersion)"; a missing value becomes "NA".
 */
public class ProjectInfoProduct {
    private final String name;
    private final String version;
    private final String projectName;
    private final String projectVersion;

    public ProjectInfoProduct(String name, String version, String projectName, String projectVersion) {
        this.name = orNA(name);
        this.version = orNA(version);
        this.projectName = orNA(projectName);
        this.projectVersion = orNA(projectVersion);
    }

    private static String orNA(String s) {
        return StringUtil.isNullOrEmpty(s) ? "NA" : s;
    }

    @Override
    public String toString() {
        // Example: ("lib", "", "app", "3") gives lib/NA (app/3).
        return name + "/" + version + " (" + projectName + "/" + projectVersion + ")";
    }
}
