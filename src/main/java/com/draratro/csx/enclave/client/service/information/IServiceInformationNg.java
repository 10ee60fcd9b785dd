package com.draratro.csx.enclave.client.service.information;

import com.draratro.csx.enclave.client.IClientApiNg;

/**
 * インタフェースを定義するダミー
 *
 */
public interface IServiceInformationNg extends IClientApiNg
{
    // ダミーインタフェース
}
