/*
 * Fetches text from a URL through HttpFetcher and turns the raw body, status code and error into
 * either the body or a ResponseStatus. Each callback from fetchText leads to exactly one
 * completionHandler call.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

import java.net.URL

/**
 * 〓 概要 〓
 * URLからテキストを取得し、取得結果またはエラー内容[ResponseStatus]を通知する
 *
 */
internal open class AnswerFetcher {
    private val requester = HttpFetcher()
    fun fetch(url: URL, completionHandler: (String?, ResponseStatus?) -> Unit) {
        requester.fetchText(url) { body, code, error ->
            error?.takeIf { code == null || code == 200 }?.let {
                completionHandler(null, ResponseStatus.ClientError.apply { message = it })
                return@fetchText
            }
            // A missing code with no error means no response, and a 200 with a null body is
            // reported as NoData.
            code?.let {
                if (it != 200) {
                    completionHandler(null, ResponseStatus.ServerError.apply { message += it })
                    return@fetchText
                }
            } ?: run {
                completionHandler(null, ResponseStatus.NoResponse)
                return@fetchText
            }
            body?.let { s -> completionHandler(s, null) } ?: run { completionHandler(null, ResponseStatus.NoData) }
        }
    }
}
