/*
 * Memberless marker interface, implemented by EqExtendedInfo, for extended EQ/EBB data.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public interface EqEbbExtendedInfo {
}
