/*
 * Wraps a raw long request ID in which 0 means invalid. Before their native calls, WebClient's
 * waitForFinished, isCancelled and isFinished throw IllegalStateException on a null or invalid ID.
 * release quietly ignores such an ID, and cancel passes it on without checking.
 */
package com.draratro.csx.enclave.client.webclient;

import com.draratro.csx.enclave.proguard.Keep;

/**
 * リクエストIDを表す値クラス。<br><br>
 * {@link #isValid() } で有効性を判定します。<br><br>
 * {@link IWebClient#cancel(RequestId) },
 * {@link IWebClient#isCancelled(RequestId) },
 * {@link IWebClient#isFinished(RequestId) },
 * {@link IWebClient#waitForFinished(RequestId,int) },
 * {@link IWebClient#release(RequestId) } の引数に渡します。
 * 但し有効性を持ったインスタンス指定が必要です。<br>
 */
@Keep
public class RequestId
{
//----------------------------------------------------------------------------------------------
// constants
//----------------------------------------------------------------------------------------------

    /**
     * 無効なリクエストIDを表す値。
     */
    @Keep
    public static final long INVALID_RAW_REQUEST_ID = 0;
    
//----------------------------------------------------------------------------------------------
    // class members
//----------------------------------------------------------------------------------------------

    private long m_rawRequestId = INVALID_RAW_REQUEST_ID;

    // -------------------------------------------------------------------------
    // constructors
    // -------------------------------------------------------------------------

    /**
     * コンストラクタ。<br><br>
     *
     * 無効なリクエストIDで初期化する。<br>
     * <br>
     */
    @Keep
    public RequestId()
    {
        // Nothing in this class assigns any other value, so an instance built here reports
        // isValid() false until its field holds a nonzero value set outside these methods.
        m_rawRequestId = INVALID_RAW_REQUEST_ID;
    }
    
    // -------------------------------------------------------------------------
    // public instance method
    // -------------------------------------------------------------------------
    
    /**
     * リクエストIDが有効か無効かを返す。<br><br>
     *
     * @return 有効の場合は true、無効の場合は false
     */
    @Keep
    public boolean isValid()
    {
        // Any nonzero raw value counts as valid, negative ones included.
        return (m_rawRequestId != INVALID_RAW_REQUEST_ID);
    }
    
    // -------------------------------------------------------------------------
    
    @Override
    @Keep
    public String toString()
    {
        // Renders the raw number in decimal, so an invalid ID prints as 0.
        return String.valueOf(m_rawRequestId);
    }
    
}
