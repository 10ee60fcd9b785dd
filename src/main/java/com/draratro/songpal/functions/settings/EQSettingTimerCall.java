/*
 * Runs as a TimerCall that, on timeout, remaps the preset numbers stored in the selected item's
 * options through the fragment's preset list, then saves the item. The selection, the items list,
 * the presets and the repository are all reached through the listener's fragment.
 */
package com.draratro.songpal.functions.settings;

import com.draratro.songpal.application.functions.FunctionController;
import com.draratro.songpal.application.model.MusicItem;
import com.draratro.songpal.application.model.MusicItemOption;
import com.draratro.songpal.util.Logger;
import com.draratro.songpal.util.TimerCall;

import java.util.ArrayList;

/**
 * EQ設定用タイマークラス
 */
class EQSettingTimerCall extends TimerCall
{
	/** イベントリスナー */
	private final EQSettingListener listener;

	/**
	 * コンストラクタ
	 * 
	 * @param listener イベントリスナー
	 * @param interval 実行周期
	 * @param count 実行回数
	 * @param once 初回
	 */
	EQSettingTimerCall(EQSettingListener listener, int interval, int count, boolean once)
	{
		super(interval, count, once);
		this.listener = listener;
	}

	@Override
	public void onTimeout()
	{
		Logger.d(listener.fragment.TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
		int checkedId = listener.fragment.presetSelector.getSelectedIndex();
		// A value of -1 means no preset is selected. In that case nothing changes and
		// super.onTimeout is not called.
		if(checkedId != -1)
		{
			MusicItem item = (MusicItem)listener.fragment.items.get(checkedId);
			ArrayList<EqPresetValue> presets = listener.fragment.presetSelector.getPresets();
			if(item.getOptions() != null)
			{
				for(Object option: item.getOptions())
				{
					if(option instanceof MusicItemOption)
					{
						MusicItemOption tempOption = (MusicItemOption)option;
						// Option indexes are one-based while the list is zero-based. An option
						// index of 3 reads presets.get(2), and if that preset's getIndex() is 5
						// the option becomes 6. Indexes past the end of the list are left as they
						// are.
						int presetIndex = tempOption.getIndex() - 1;
						if(presetIndex < presets.size())
						{
							EqPresetValue presetValue = presets.get(presetIndex);
							tempOption.setIndex(presetValue.getIndex() + 1);
						}
					}
				}
				// The edited item is written back to the same slot and then persisted through the
				// controller's repository. Both steps happen only when the item has options.
				listener.fragment.items.set(checkedId, item);
				FunctionController controller = listener.fragment.getFunctionController();
				controller.getItemRepository().save(item);
			}
			// This runs whenever a preset is selected, with or without options.
			super.onTimeout();
		}
	}
}
