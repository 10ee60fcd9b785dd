package com.draratro.csx.enclave.client.user.authentication;

import com.draratro.csx.enclave.client.IClientApiNg;

/**
 * インタフェースを定義するダミー
 *
 */
public interface IUserAuthenticationNg extends IClientApiNg
{
    // ダミーインタフェース
}
