/*
 * Adds three caller-typed payload slots to ActionLogV12Base: service info, action and contents,
 * where contents must be a Contents subtype. The slots start null and carry no @Restriction, so
 * validating the log object itself does not reach them. ActionLoggerV12 instead validates each
 * non-null slot's own object separately.
 */
package com.draratro.csx.bda.format.actionlog.v12;

import com.draratro.csx.bda.format.actionlog.Contents;

public class ActionLogV12<SERVICEINFO_CLASS, ACTION_CLASS, CONTENTS_CLASS extends Contents<?>> extends
                ActionLogV12Base {

    public void setContents(CONTENTS_CLASS contents) {
        this.contents = contents;
    }

    public void setAction(ACTION_CLASS action) {
        this.action = action;
    }

    public void setServiceInfo(SERVICEINFO_CLASS serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public ACTION_CLASS getAction() {
        return this.action;
    }

    public CONTENTS_CLASS getContents() {
        return this.contents;
    }

    public SERVICEINFO_CLASS getServiceInfo() {
        return this.serviceInfo;
    }

    private SERVICEINFO_CLASS serviceInfo = null;
    private ACTION_CLASS action = null;
    private CONTENTS_CLASS contents = null;
}
