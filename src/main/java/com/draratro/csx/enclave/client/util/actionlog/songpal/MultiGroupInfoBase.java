package com.draratro.csx.enclave.client.util.actionlog.songpal;

import java.util.List;

/**
 * Common group info base class.
 */
public class MultiGroupInfoBase<GROUP_DEVICES extends MultiGroupDeviceBase> {
    /** group id. */
    protected String groupId = null;

    /** group name. */
    protected String groupName = null;

    /** group label. */
    protected String groupLabel = null;

    /** group devices. */
    protected List<GROUP_DEVICES> devices = null;

    /**
     * Checks the empty list.
     * 
     * @param list
     *            list to check
     * @return true if the list is null, empty or holds only null elements,
     *         otherwise false.
     */
    public boolean isEmptyList(List<?> list) {
        // Null, size 0, and lists holding only null elements all count as empty. For example,
        // [null, null] gives true and [null, "a"] gives false.
        boolean empty = true;
        if (list != null && list.size() != 0) {
            for (Object obj : list) {
                if (obj != null) {
                    empty = false;
                    break;
                }
            }
        }
        return empty;
    }

    /**
     * For validation.
     * 
     * @return <tt>true</tt> if ID/Name/Label are all null and the device list
     *         is empty. otherwise, <tt>false</tt>
     */
    public boolean isEmpty() {
        // Any non-null id, name or label makes the group non-empty, even an empty string.
        if ((groupId != null) || (groupName != null) || (groupLabel != null)) {
            return false;
        }

        return this.isEmptyList(devices);
    }

}
