/*
 * Runs as a TimerCall whose timeout reloads the fragment's item by itemId, applies the fragment's
 * optionValue to it and posts the item to the fragment's handler.
 */
package com.draratro.songpal.functions.settings;

import com.draratro.songpal.application.functions.FunctionController;
import com.draratro.songpal.application.model.MusicItem;
import com.draratro.songpal.util.TimerCall;

/**
 * 設定画面描画用タイマー実装クラス
 */
class SettingsBrowseTimerCall11 extends TimerCall
{
	/** イベントリスナー */
	private final SettingsBrowseListener11 listener;

	/**
	 * コンストラクタ
	 * 
	 * @param listener イベントリスナー
	 * @param interval 実行周期
	 * @param count 実行回数
	 * @param once 初回
	 */
	SettingsBrowseTimerCall11(SettingsBrowseListener11 listener, int interval, int count, boolean once)
	{
		super(interval, count, once);
		this.listener = listener;
	}

	@Override
	public void onTimeout()
	{
		FunctionController controller = listener.fragment.getFunctionController();
		// With no FunctionController, nothing is loaded or posted and super.onTimeout is not
		// reached.
		if (controller != null)
		{
			MusicItem item = controller.getItemRepository().find(listener.fragment.itemId);
			item.setOptionValue(listener.fragment.optionValue);
			// The message carries what 1 and the item as obj, so the item is handled on the
			// handler's thread.
			listener.fragment.handler.obtainMessage(1, item).sendToTarget();
			super.onTimeout();
		}
	}
}
