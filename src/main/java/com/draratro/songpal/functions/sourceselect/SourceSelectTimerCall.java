package com.draratro.songpal.functions.sourceselect;

import com.draratro.songpal.util.TimerCall;

/**
 * ソースセレクト機能用タイマークラス
 */
class SourceSelectTimerCall extends TimerCall
{
	/** イベントリスナー */
	private final SourceSelectFunctionListener listener;

	/**
	 * コンストラクタ
	 * 
	 * @param listener イベントリスナー
	 * @param interval 実行周期
	 * @param count 実行回数
	 * @param once 初回
	 */
	SourceSelectTimerCall(SourceSelectFunctionListener listener, int interval, int count, boolean once)
	{
		super(interval, count, once);
		this.listener = listener;
	}

	@Override
	public void onTimeout()
	{
		// Sends message what 19 with arg1 2 and arg2 0 on every tick, then always calls the base
		// onTimeout.
		listener.fragment.handler.obtainMessage(19, 2, 0).sendToTarget();
		super.onTimeout();
	}
}
