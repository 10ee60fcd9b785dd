/*
 * Declares the callback that receives a content list, delivered as an array of Content.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_4;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct.Content;

public interface GetContentListCallback extends CallbackHandler
{
    void onContentList(Content[] contents);
}
