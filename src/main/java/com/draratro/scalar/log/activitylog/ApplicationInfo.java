/*
 * Holds an application's identifier and name, both changeable after construction; only the
 * constructor rejects a null id, and the name may be null.
 */
package com.draratro.scalar.log.activitylog;

public final class ApplicationInfo {
    private ApplicationID mId;
    private String mName;

    public ApplicationInfo(ApplicationID id, String name) {
        if (id == null) {
            throw new IllegalArgumentException("id MUST NOT be null.");
        }
        this.mId = id;
        this.mName = name;
    }

    public ApplicationID getApplicationId() {
        return this.mId;
    }

    public String getName() {
        return this.mName;
    }

    /**
     * Accepts any value, including null, because the constructor's null check does not run here.
     */
    public void setId(ApplicationID id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
