package com.draratro.csx.enclave.client.metafront2;

import com.draratro.csx.enclave.client.IClientApiNg;

/**
 * インタフェースを定義するダミー
 *
 */
public interface IMetaFront2 extends IClientApiNg
{
    // ダミーインタフェース
}
