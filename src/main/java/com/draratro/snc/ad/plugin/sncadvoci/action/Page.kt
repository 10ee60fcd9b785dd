package com.draratro.snc.ad.plugin.sncadvoci.action

/**
 * 〓 概要 〓
 * ページ送り時の進行情報。
 * [pageId]と[qCount]を保持する。
 */
data class Page(var pageId: String, var qCount: Int)
