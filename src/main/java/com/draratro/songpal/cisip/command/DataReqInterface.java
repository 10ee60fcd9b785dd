/*
 * Requests implement registerResponse to name their response classes; DataReqBase calls it on
 * construction.
 */
package com.draratro.songpal.cisip.command;

public interface DataReqInterface {

    void registerResponse();
}
