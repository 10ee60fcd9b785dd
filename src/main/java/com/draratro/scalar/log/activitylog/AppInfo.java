package com.draratro.scalar.log.activitylog;

public final class AppInfo {
    private ApplicationID id;
    private String name;

    /**
     * @param id
     *            MUST NOT NULL. Use {@link ApplicationID#UNKNOWN} instead.
     */
    public AppInfo(ApplicationID id, String name) {
        if (id == null) {
            throw new IllegalArgumentException("id MUST NOT be null.");
        }
        this.id = id;
        this.name = name;
    }

    /*
     * return ApplicationID
     */
    public ApplicationID getId() {
        return id;
    }

    /*
     * return application name
     */
    public String getName() {
        return name;
    }

}
