/*
 * Adds no codes of its own; it exposes only the inherited ResultCode values and cannot be
 * instantiated.
 */
package com.draratro.scalar.webapi.client.api.guide;

import com.draratro.scalar.webapi.client.ResultCode;

public class GuideResult extends ResultCode{

	private GuideResult(){}

}
