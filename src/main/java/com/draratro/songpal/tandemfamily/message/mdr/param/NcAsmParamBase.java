/*
 * Marker interface letting NcParam and NcAsmParam be handled as one type.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public interface NcAsmParamBase {
}
