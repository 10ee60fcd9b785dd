/*
 * A plain ArrayList whose elements must be some kind of Content.
 */
package com.draratro.csx.bda.format.actionlog;

import java.util.ArrayList;

public class Contents<CONTENT_CLASS extends Content<?>> extends ArrayList<CONTENT_CLASS>  {

}
