/*
 * Memberless marker interface shared by EqParam and EbbParam so either can stand for one EQ/EBB
 * parameter.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public interface EqEbbParam {
}
