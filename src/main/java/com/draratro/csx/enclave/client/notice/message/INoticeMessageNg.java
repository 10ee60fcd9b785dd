package com.draratro.csx.enclave.client.notice.message;

import com.draratro.csx.enclave.client.IClientApiNg;

/**
 * インタフェースを定義するダミー
 *
 */
public interface INoticeMessageNg extends IClientApiNg
{
    // ダミーインタフェース
}
