/*
 * Builds the JSON payload for a page transition, and returns null when vid is empty or count is
 * not positive.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

import org.json.JSONObject

/**
 * 〓 概要 〓
 * ページ遷移情報のpayloadを生成するビルダー。
 * [buildPayload]を使用してパラメータを構成します。
 * 送信すべき情報が不正な場合、payloadはnullとなります。
 *
 */
object PayloadBuilder {
    fun buildPayload(vid: String, current: Page, previous: Page?, count: Int): JSONObject? {
        if (vid.isEmpty() || count <= 0) return null

        val payload = JSONObject()

        // With a previous page, the payload holds vid, current, previous and count for any
        // positive count.
        previous?.let {
            payload.put("vid", vid)
            payload.put("current", current.pageId)
            payload.put("previous", previous.pageId)
        } ?: run {
            // Previous情報が無い場合、Countは既定が[1]のみ。
            if (count != 1) return null
            // Reached only when count is exactly 1, which gives vid, current and count 1; a count
            // of 2 with no previous page returns null.
            payload.put("vid", vid)
            payload.put("current", current.pageId)
        }
        payload.put("count", count)

        return payload
    }
}
