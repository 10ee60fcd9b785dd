package com.draratro.csx.enclave.client.webclient;

import com.draratro.csx.enclave.proguard.Keep;

/**
 * The detail of a failed request, handed to IWebClientListener.onFinished. Created empty; the
 * native web client fills it.
 */
@Keep
public class ErrorDetail
{
    @Keep
    public ErrorDetail()
    {
    }
}
