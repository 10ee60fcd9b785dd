/*
 * Declares action-log operations that each return an int result code, extending the common client
 * interface.
 */
package com.draratro.csx.enclave.client.actionlog;

import com.draratro.csx.enclave.client.IClientApiNg;

public interface IActionLogNg extends IClientApiNg {
	public int addActionLog(String actionLog);

	public int enableUpload();

	public int disableUpload();

	public int upload();

}
