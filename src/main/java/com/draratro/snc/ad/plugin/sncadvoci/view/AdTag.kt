package com.draratro.snc.ad.plugin.sncadvoci.view

import com.draratro.snc.ad.plugin.sncadvoci.action.ViewEventHandler
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Ratio
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2
import java.util.ArrayList

/**
 * 広告タグ。
 *
 */
interface AdTag : AdTagBase {
    /**
     * 広告設定で指定された広告タグ文字列です。
     *
     */
    override val originalTag: String?

    /**
     * 広告設定で指定されたサイズです。
     *
     */
    override val specifiedSize: Size2?

    /**
     * 広告設定で指定されたレシオです。
     *
     */
    override val specifiedRatio: Ratio?

    /**
     * 広告内で発生するイベントを受け取るためのハンドラです。
     *
     */
    val actions: ArrayList<ViewEventHandler>

    /**
     * AdTag をコピーします。
     *
     * @return　コピーした AdTagBase
     */
    override fun copy(): AdTagBase = super.copy()

    /**
     * 広告タグ文字列を拡張します。
     *
     * @param tag 広告設定で指定されている広告タグ文字列
     * @return 拡張した広告タグ文字列の AdTagBase
     */
    override fun withTag(tag: String): AdTagBase = super.withTag(tag)

    /**
     * 広告タグに `qid` 拡張タグを付加します。
     *
     * @param qid 動画ページに付与された qid 値
     * @return 拡張した広告タグ文字列の AdTagBase
     */
    override fun withQid(qid: String): AdTagBase = super.withQid(qid)
}
