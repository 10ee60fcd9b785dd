package com.draratro.songpal.localplayer.playbackservice;

/***********************************************************************
 * カスタマイズ設定値
 */
class Custom {
    // 次送り時間仕様切り替え
    static class NextTransition {
        /**
         * Returns a constant, so switching specifications means editing this return value.
         */
        static boolean isEnabled() {
            return false;            // false:仕様A (デフォルト)
        }                            // true :仕様B
    }

    // 自動シャッフルの場合に リストビューが追従するように onPlayItemListIndexChanged を出すかどうか
    static class OnPlayItemListIndexChanged {
        static boolean isEnabled() {
            return false;                    // false:onPlayItemListIndexChanged を出しません (デフォルト)
        }                                    // true :onPlayItemListIndexChanged を出します
    }

    // ネーティブ音源をsetExclusive(true)設定するかしないか
    static class Exclusive {
        static boolean isEnabled() {
            return false;                    // false:非排他 (デフォルト)
        }                                    // true :排他
    }

    // FF/REW中（押下中）のAudioFocus付与フラグ
    static class FfRewMode {
        /**
         * Only 1 grants audio focus while held; 0 and every other value leave output muted.
         */
        static int mode = 0;

        static boolean isFastForward() {
            return (mode == 1); // 1:AudioFocus付与(早送り)
        }
        // 上記以外 :AudioFocus未付与(消音)

        /**
         * false: FF/REW is emulated by the service with stepped seeks; true: the player engine's
         * own FF/REW is used where the player supports it.
         */
        static boolean isNative() {
            return false;
        }

        /**
         * true drops every FF/REW step.
         */
        static boolean isDisabled() {
            return false;
        }
    }

    // 物理キー押下中のFF/REW効果
    static class MediaButtonFfRew {
        /**
         * Only 1 or 2 enables an effect. Because mode holds a single value, fast forward and fast
         * rewind never apply together.
         */
        static int mode = 0;
        static int holdDelay = 500;

        static boolean isFastForward() {
            return (mode == 1); // 1:早送り
        }
        static boolean isFastRewind() {
            return (mode == 2); // 2:早戻し
        }
        // 上記以外 :未対応

        static boolean isEnabled() {
            return isFastForward() || isFastRewind();
        }

        /**
         * Holding next/previous fast-forwards/rewinds while the press-and-hold effect is on, so
         * the keys then send DOWN/UP pairs instead of a plain skip.
         */
        static boolean isLongPressSkipEnabled() {
            return isEnabled();
        }

        /**
         * false: the fast-forward and rewind keys start FF/REW on press and stop it on release.
         */
        static boolean isFfRewDisabled() {
            return false;
        }
    }

    // Bluetooth(LDAC)制御
    static class BluetoothControl {
        static boolean isSupported() {
            return true;
        }

        static boolean isEnabled() {
            return true;
        }
    }

    // 通知
    static class NotificationMode {
        static boolean isEnabled() {
            return true;
        }

        // 通知にシャッフル・リピートボタンを出すかどうか
        static boolean isShuffleRepeatEnabled() {
            return true;
        }
    }

    // walkman IzmAudioManager サービスの利用
    static class IzmAudioManager {
        /**
         * The phone has no IzmAudioManager service, so it is not used.
         */
        static boolean isDisabled() {
            return true;
        }

        static boolean isHeadsetWaitEnabled() {
            return !isDisabled();
        }
    }

    // DACモードのファイルソース
    static class DacModeFileSource {
        static boolean isEnabled() {
            return false;
        }

        static boolean isDisabled() {
            return !isEnabled();
        }
    }

    // 異常ファイル設定
    static class ErrorSkip {
        /**
         * Only 1 enables skipping; any other value stops playback on error.
         */
        static int mode = 0;
        static int delay = 1000;

        static boolean isEnabled() {
            return (mode == 1); // 1:インデクスの再生キューの異常時のスキップ
        }
        // 上記以外 :異常時（エラー）発生で再生停止
    }
}
