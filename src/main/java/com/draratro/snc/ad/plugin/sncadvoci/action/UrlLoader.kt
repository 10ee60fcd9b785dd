/*
 * Loads a JSON template by ID. The ID is appended to the base URL with a .json suffix, and the
 * text is fetched with the inherited fetch. The listener then gets onLoaded with the text or
 * onFailed with a message, both tagged with the TemplateKind.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

import java.net.MalformedURLException
import java.net.URL

/**
 * 〓 概要 〓
 * IDを受け取ってURLを作成し、JSONをロードする。
 * [baseUrl]にIDと拡張子を付けたURLからJSONを取得する。
 * [load]が成功すると[listener]の[ScreenCallback.onLoaded]を呼び出して、
 * 対象の[TemplateKind]と取得したJSON文字列を通知する。
 * [load]が失敗すると[ScreenCallback.onFailed]を呼び出して、
 * 対象の[TemplateKind]とエラー内容を通知する。
 */
internal class UrlLoader: AnswerFetcher() {
    private val extension = ".json"
    var baseUrl: URL? = null
    var listener: ScreenCallback? = null
    fun buildUrl(id: String) = try {
        // A base ending in /t/ and the id a1 give .../t/a1.json. If baseUrl is null, the text null
        // is appended instead, so URL throws MalformedURLException and the result is null.
        URL(StringBuilder().append(baseUrl?.toURI()?.toASCIIString()).append(id).append(extension).toString())
    } catch (e: MalformedURLException) {
        null
    }
    fun load(type: TemplateKind, id: String) {
        buildUrl(id)?.let { fetch(it) { res, error ->
            when {
                // fetch always passes either text or a status, never both, so these two branches
                // cover every callback.
                res == null && error != null -> {
                    listener?.onFailed(type, error.message)
                }
                res != null -> {
                    listener?.onLoaded(type, res)
                }
            }
        } } ?: listener?.onFailed(type, "Can't create URL. ID : )$id")
    }
}
