package com.draratro.csx.enclave.client.voyagent;

import com.draratro.csx.enclave.client.IClientApiNg;

/**
 * インタフェースを定義するダミー．
 *
 */
public interface IVoyAgentNg extends IClientApiNg
{
    // ダミーインタフェース
}
