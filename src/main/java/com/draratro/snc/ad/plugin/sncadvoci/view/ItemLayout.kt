package com.draratro.snc.ad.plugin.sncadvoci.view

import com.draratro.snc.ad.plugin.sncadvoci.sizing.Ratio
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2

/**
 * ラジオボタン、チェックボックスアイテムのレイアウト情報を返すための収納インスタンス
 *
 * @param iconWidth アイコンの幅
 * @param textWidth テキストの幅
 * @param textHeight テキストの高さ
 * @param iconPosition アイコンの表示位置（上／下）
 * @param imagePosition コンテントの表示位置（左／中／右）
 * @param iconStyle アイコンのスタイル情報
 * @param textStyle テキストのスタイル情報
 * @param isIconShown アイコンの表示／非表示
 * @param isImageShown コンテントの表示／非表示
 * @param maxLines 最大行数
 */
internal class ItemLayout(val iconWidth: Int,
                          val iconHeight: Int,
                          val textWidth: Int,
                          val textHeight: Int,
                          val iconPosition: CheckableButtonView.IconPosition,
                          val imagePosition: CheckableButtonView.ImagePosition,
                          val iconStyle: Size2?,
                          val textStyle: Ratio?,
                          val isIconShown: Boolean,
                          val isImageShown: Boolean,
                          val maxLines: Int) {
}
