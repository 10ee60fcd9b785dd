/*
 * Image element hosted in a frame, configured by bind, loading its URL when attached and fading
 * itself by state. bind fills stateMap with NORMAL first, so DISABLE and PRESS can fall back to
 * it, then builds a state-list background and applies the current state's alpha, which setPressed
 * and setEnabled later re-read. After a load callback, a touch-exploration listener switches
 * between a clickable placeholder and a released image according to TalkBack. In selection mode
 * with FIT_CENTER, onMeasure fits the inner image to its own aspect ratio.
 */
package com.draratro.snc.ad.plugin.sncadvoci.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.VisibleForTesting
import com.draratro.snc.ad.param.VOCIColor
import com.draratro.snc.ad.plugin.sncadvoci.R
import com.draratro.snc.ad.plugin.sncadvoci.action.LayoutUpdateListener
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Ratio
import com.draratro.snc.ad.plugin.sncadvoci.sizing.Size2
import com.draratro.snc.ad.plugin.sncadvoci.sizing.getAccessibilityManager
import com.draratro.snc.ad.plugin.sncadvoci.sizing.isTalkBackEnabled
import com.draratro.snc.ad.plugin.sncadvoci.sizing.ImageMath
import com.draratro.snc.ad.plugin.sncadvoci.sizing.image.ImageLoader
import com.draratro.snc.ad.plugin.sncadvoci.view.ViewType.AttributeKey
import com.draratro.snc.ad.plugin.sncadvoci.view.ViewType.Visibility

/**
 * Image
 */
internal class ImageTagView(context: Context): FrameLayout(context, null), AdTagBase,
  LayoutUpdateListener {
  /** 元のタグ */
  override var originalTag: String? = null
  /** 指定サイズ */
  override var specifiedSize: Size2? = null
  /** 相対的なサイズ */
  override var specifiedRatio: Ratio? = null
  private var aspectRatio: Size2? = null
  /**
   * Passed to ImageLoader; it keeps the bound content mode even after showPlaceholder switches the
   * ImageView to CENTER_INSIDE.
   */
  private var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
  private var imageGravity: Int = Gravity.CENTER
  /** 画像URL */
  @VisibleForTesting
  internal var url: Any? = null
  /** タッチ探索状態リスナー */
  private var touchListener: AccessibilityManager.TouchExplorationStateChangeListener? = null

  /**
   * The instance is kept so that unregisterTouchListener removes the same listener; TalkBack on
   * makes the view unclickable and releases the image, and TalkBack off makes it clickable again
   * over the placeholder.
   */
  private fun registerTouchListener() {
    // タッチ探索状態が変化した時のリスナーを登録
    val listener = object: AccessibilityManager.TouchExplorationStateChangeListener {
      override fun onTouchExplorationStateChanged(isEnabled: Boolean) {
        // TalkBackの状態に応じて画像の状態を変更する
        if (context.isTalkBackEnabled()) {
          isClickable = false
          ImageLoader.release(content)
        } else {
          isClickable = true
          showPlaceholder()
        }
      }
    }
    touchListener = listener
    context.getAccessibilityManager()
      ?.addTouchExplorationStateChangeListener(listener)
  }

  private fun unregisterTouchListener() {
    // タッチ状態リスナーの解除
    touchListener?.let {
      context.getAccessibilityManager()?.removeTouchExplorationStateChangeListener(it)
      touchListener = null
    }
  }
  /** コンテンツ */
  @VisibleForTesting
  internal val content = ImageView(context).apply {
    setBackgroundColor(Color.TRANSPARENT)
  }

  /**
   * 縦横比設定の取得
   * @return 縦横比
   */
  fun getAspectRatio(): Size2? {
    return aspectRatio
  }

  /**
   * 縦横比設定の設定
   * @param ratio 縦横比
   */
  fun setAspectRatio(ratio: Size2?) {
    aspectRatio = ratio
  }

  /**
   * 拡大タイプの設定を取得
   * @return 拡大タイプ
   */
  fun getScaleType(): ImageView.ScaleType {
    // Reads the ImageView rather than the scaleType field, so it returns CENTER_INSIDE while the
    // placeholder is shown.
    return content.scaleType
  }

  /**
   * 表示中の画像を取得
   * @return 画像
   */
  fun getDrawable(): Drawable? {
    return content.drawable
  }

  /**
   * 配置方針を取得
   * @return 配置方針
   */
  fun getImageGravity(): Int {
    return imageGravity
  }

  /**
   * 配置方針を設定
   * @param gravity 配置方針
   */
  fun setImageGravity(gravity: Int) {
    // The gravity is always stored, but it reaches the inner view only when its params are
    // FrameLayout.LayoutParams, and no new layout is requested.
    imageGravity = gravity
    (content.layoutParams as? FrameLayout.LayoutParams)?.let {
      it.gravity = gravity
    }
  }

  /**
   * 表示状態を反映する
   * @param visibility 表示状態
   */
  override fun onLayoutUpdate(visibility: Visibility) {
    this.visibility = when(visibility) {
      Visibility.GONE -> View.GONE
      Visibility.INVISIBLE -> View.INVISIBLE
      Visibility.VISIBLE -> View.VISIBLE
      // 該当しない場合は、更新しない。
      else -> return
    }
  }

  init {
    // Viewグループ
    layoutParams = ViewGroup.LayoutParams(0, 0)
    // コンテンツ
    addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
  }

  private var stateMap: StateAttributeMap = StateAttributeMap(LinkedHashMap(), LinkedHashMap(), LinkedHashMap())

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Outside selection mode, or for any scale type other than FIT_CENTER, standard FrameLayout
    // measuring applies.
    if (!selectionMode || content.scaleType != ImageView.ScaleType.FIT_CENTER) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
      return
    }
    // 画像本来のサイズを計測するための上限
    val widthMaxC = 1073741823
    val heightMaxC = 1073741823
    val widthMeasureSpec_ = View.MeasureSpec.getSize(widthMeasureSpec)
    val heightMeasureSpec_ = View.MeasureSpec.getSize(heightMeasureSpec)
    val widthSpecMax = View.MeasureSpec.makeMeasureSpec(widthMaxC, View.MeasureSpec.AT_MOST)
    val heightSpecMax = View.MeasureSpec.makeMeasureSpec(heightMaxC, View.MeasureSpec.AT_MOST)
    // Measuring under a very large AT_MOST bound lets the ImageView report its drawable's natural
    // size.
    content.measure(widthSpecMax, heightSpecMax)
    var width = content.measuredWidth
    var height = content.measuredHeight
    // Example: bounds 200x100 and an image of 400x300 give gcd 100 and ratio 4:3. The width basis
    // wants 200x150, which is too tall, so the height basis gives about 133.3x100 before rounding.
    // A zero side skips scaling.
    if (width != 0 && height != 0) {
      // 最大公約数を算出
      val gcd = ImageMath.greatestCommonDivisor(width, height)
      // 画像幅、画像高さでの比率を算出
      val wRatio = width / gcd
      val hRatio = height / gcd
      // 希望の幅から、比率での幅、高さを算出
      val wScale = widthMeasureSpec_.toFloat() / wRatio.toFloat()
      val wPrefer = wScale * wRatio
      val hPrefer = wScale * hRatio
      val wResult: Float
      val hResult: Float
      // 幅基準で収まらない場合は高さ基準とする
      if (wPrefer > widthMeasureSpec_.toFloat() || hPrefer > heightMeasureSpec_.toFloat()) {
        // 希望の高さから、比率での幅、高さを算出
        val hScale = heightMeasureSpec_.toFloat() / hRatio.toFloat()
        wResult = wRatio * hScale
        hResult = hScale * hRatio
      } else {
        wResult = wPrefer
        hResult = hPrefer
      }
      width = Size2.roundToDensity(wResult)
      height = Size2.roundToDensity(hResult)
    }
    content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    // The frame always takes the full offered size; only the inner image shrinks to keep its
    // ratio.
    setMeasuredDimension(widthMeasureSpec_, heightMeasureSpec_)
  }

  private fun updateBackground() {
    // NORMAL attributes must exist; empty DISABLE or PRESS maps reuse them.
    val attributesSuite = stateMap.attributesOf(ViewState.NORMAL)!!
    val attributesSuiteDisable = stateMap.attributesOf(ViewState.DISABLE)?.takeIf { it.isNotEmpty() } ?: attributesSuite
    val attributesSuitePress = stateMap.attributesOf(ViewState.PRESS)?.takeIf { it.isNotEmpty() } ?: attributesSuite
    val stateListDrawable = StateListDrawable()
    stateListDrawable.addState(intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled), attributesSuite[AttributeKey.BACKGROUND_COLOR] as VOCIDrawable)
    stateListDrawable.addState(intArrayOf(-android.R.attr.state_pressed, -android.R.attr.state_enabled), attributesSuiteDisable[AttributeKey.BACKGROUND_COLOR] as VOCIDrawable)
    stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled), attributesSuitePress[AttributeKey.BACKGROUND_COLOR] as VOCIDrawable)
    background = stateListDrawable
  }

  private fun applyStateAttributes(attributes: ElementAttributes, forState: ViewState) {
    // Transparency is a percentage; a missing or out-of-range value falls back to NORMAL's value,
    // or to 0 when NORMAL has none.
    val transparency = (attributes.transparency ?: getNormalTransparency())
      .takeIf { it in 0..100 } ?: getNormalTransparency()
    stateMap.setAttribute(forState, AttributeKey.TRANSPARENCY, transparency)
    val backgroundColor = attributes.backgroundColor ?: getNormalBackgroundColor()
    // backgroundTransparency wins when given; otherwise NORMAL uses its color's own transparency
    // and other states copy NORMAL's background transparency.
    val alpha = attributes.backgroundTransparency?.toInt()
      ?: if (forState == ViewState.NORMAL) backgroundColor.transparency else getNormalBackgroundColor().transparency
    stateMap.setAttribute(forState, AttributeKey.BACKGROUND_COLOR, VOCIDrawable(0).also {
      it.color = VOCIColor.of(backgroundColor.rgb, alpha)
    })
  }

  /**
   * Falls back to black with transparency 100 when NORMAL holds no background drawable, as happens
   * during the first bind.
   */
  private fun getNormalBackgroundColor(): VOCIColor {
    return (stateMap.attributesOf(ViewState.NORMAL)?.let {
      it[AttributeKey.BACKGROUND_COLOR] as? VOCIDrawable
    })?.let { it.color } ?: VOCIColor.of("#000000", 100)
  }

  private fun getNormalTransparency(): Int {
    return (stateMap.attributesOf(ViewState.NORMAL)?.let {
      it[AttributeKey.TRANSPARENCY] as? Int
    }) ?: 0
  }

  /**
   * Each press change re-applies alpha from PRESS or NORMAL; a state without attributes leaves
   * alpha as it is.
   */
  override fun setPressed(pressed: Boolean) {
    super.setPressed(pressed)
    applyStateAlpha(if (pressed) ViewState.PRESS else ViewState.NORMAL)
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    if (enabled) {
      applyStateAlpha(ViewState.NORMAL)
    } else {
      applyStateAlpha(ViewState.DISABLE)
    }
  }

  private fun applyStateAlpha(state: ViewState) {
    val attributes = stateMap.attributesOf(state)
    if (attributes.isNullOrEmpty()) {
      return
    }
    val transparency = attributes[AttributeKey.TRANSPARENCY] as Int
    // Alpha is the complement of the stored percentage, so transparency 25 gives alpha 0.75.
    alpha = 1 - transparency.toFloat() / 100
  }

  private fun showPlaceholder() {
    content.scaleType = ImageView.ScaleType.CENTER_INSIDE
    content.setImageResource(R.drawable.placeholder)
  }

  /**
   * 画像を読み込む
   * 1.タッチ状態判定リスナーを解除
   * 2.画像を読み込む
   */
  private fun setImage(imageUrl: String) {
    // タッチ状態リスナーを一時解除
    unregisterTouchListener()
    // 読み込み前は無効とする
    isClickable = false
    // The callback is posted to the view's queue. There it sets a click listener that reruns
    // setImage with the same URL and re-registers the touch listener that was removed above.
    ImageLoader.load(content, imageUrl, scaleType) {
      post {
        // クリックで画像を再読み込み
        setOnClickListener {
          setImage(imageUrl)
        }
        // タッチ状態判定処理有効化
        registerTouchListener()
        // TBの有効状態に応じて以下の処理を行う。
        // 有効: クリック無効、画像を解放
        // 無効: プレースホルダーを表示
        if (context.isTalkBackEnabled()) {
          isClickable = false
          ImageLoader.release(content)
        } else {
          showPlaceholder()
        }
      }
    }
  }

  override fun bind(data: ElementAttributes) {
    originalTag = data.tag
    specifiedSize = data.size
    specifiedRatio = data.relativeSize
    // A missing width or height gets a relative factor of 1.0 in that dimension.
    if (!data.hasWidth()) {
      specifiedRatio!!.setWidth(1.0f)
    }
    if (!data.hasHeight()) {
      specifiedRatio!!.setHeight(1.0f)
    }
    aspectRatio = data.aspectRatio
    run {
      scaleType = data.contentMode
      content.scaleType = scaleType
    }
    data.url?.let {
      url = it
    }
    // NORMAL goes first because the DISABLE and PRESS passes read NORMAL's stored values as
    // fallbacks.
    applyStateAttributes(data, ViewState.NORMAL)
    data.disableState?.let {
      applyStateAttributes(it, ViewState.DISABLE)
    }
    data.pressState?.let {
      applyStateAttributes(it, ViewState.PRESS)
    }
    // A transparency outside 0..100 leaves alpha unchanged here.
    val transparency = data.transparency ?: 0
    if (transparency in 0..100) {
      alpha = 1 - transparency.toFloat() / 100
    }
    isEnabled = data.getIsEnabled()
    visibility = data.visibility
    contentDescription = data.getImageDescription()
    isFocusable = contentDescription.isNotEmpty()
    updateBackground()
    // The stored state alpha overrides the value set above; when DISABLE has no attributes, the
    // earlier value remains.
    val state = if (isEnabled) {
      ViewState.NORMAL
    } else {
      ViewState.DISABLE
    }
    applyStateAlpha(state)
  }

  companion object

  /**
   * 画像URLが文字列の場合は画像を読み込む。
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // A null url does nothing; a String starts loading, and any other type releases the image.
    url?.let {
      when (it) {
        is String -> {
          // 画像読み込み処理実行
          setImage(it)
        }
        else -> {
          // 文字列以外の場合は画像を解放
          ImageLoader.release(content)
        }
      }
    }
  }

  override fun onDetachedFromWindow() {
    // タッチ状態リスナーの解除
    unregisterTouchListener()
    super.onDetachedFromWindow()
  }

  /**
   * Only onMeasure reads this flag, and changing it does not request a new layout.
   */
  private var selectionMode = false

  fun setSelectionMode(flag: Boolean) {
    selectionMode = flag
  }
}
