/*
 * Converts the audio device logging EULA status reported by a device into two enum states plus the
 * EULA link, and supplies list text for the agreement state. The constructor parses the agreement
 * and settingRequired strings once, falling back to UNKNOWN and NOT_REQUIRED for null or
 * unrecognised input. The getters then return those parsed values.
 */
package com.draratro.songpal.app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

/**
 * Implements Presenter so a settings list item can show the agreement state through getText.
 */
public class AudioDeviceLogPresenter implements Presenter {
    @Nullable
    private String eulaId;

    /**
     * Link to the EULA text, copied from the status url; null when no status was given.
     */
    @Nullable
    private String eulaUrl;

    /**
     * Set on every constructor path; UNKNOWN when the status or its agreement value is missing or
     * unrecognised.
     */
    @NonNull
    private AudioDeviceLogPresenter.AudioDeviceLogAgreeState agreeState;

    /**
     * Set on every constructor path; NOT_REQUIRED covers a missing status, a missing value and any
     * unrecognised string.
     */
    @NonNull
    private AudioDeviceLogPresenter.AudioDeviceLogSettingRequiredState settingRequiredState;

    /**
     * UNKNOWN yields an empty string and AGREED shows the agreed label; NOT_AGREED and NEED_UPDATE
     * both show the not-agreed label.
     */
    @Nullable
    @Override
    public String getText() {
        int strResourceId = R.string.ListItem_Not_Agree;;
        switch (agreeState) {
            case UNKNOWN:
                return "";
            case AGREED:
                // No break follows, so control falls into default, which returns the string for
                // the updated resource id.
                strResourceId = R.string.ListItem_Agree;
            default:
                return SongPal.getAppContext().getString(strResourceId);
        }
    }

    /**
     * 音声デバイスログ能動状態を表す列挙
     */
    public enum AudioDeviceLogAgreeState {
        /**
         * 同意済み
         */
        AGREED,

        /**
         * 未同意
         */
        NOT_AGREED,

        /**
         * EULA更新要
         */
        NEED_UPDATE,

        /**
         * 不明
         */
        UNKNOWN,
    };

    /**
     * EULA更新要求を表す列挙
     */
    public enum AudioDeviceLogSettingRequiredState {
        /**
         * 更新要
         */
        REQUIRED,

        /**
         * 更新不要
         */
        NOT_REQUIRED,


        /**
         * 更新不可
         */
        NEED_UPDATE,

        /**
         * 未設定
         */
        UNSET
    }

    /**
     * A null status means the device reported nothing, so the neutral states are used.
     */
    public AudioDeviceLogPresenter(@Nullable EulaStatus audioDeviceLoggingEula) {
        if (audioDeviceLoggingEula == null) {
            eulaId = null;
            eulaUrl = null;
            agreeState = AudioDeviceLogAgreeState.UNKNOWN;
            settingRequiredState = AudioDeviceLogSettingRequiredState.NOT_REQUIRED;

        } else {
            eulaId = audioDeviceLoggingEula.target;
            eulaUrl = audioDeviceLoggingEula.url;
            // Matched case-sensitively against the exact API strings; for example, "Agreed" is not
            // recognised and gives UNKNOWN.
            final String state = audioDeviceLoggingEula.agreement;
            if (state == null) {
                agreeState = AudioDeviceLogAgreeState.UNKNOWN;
            } else {
                switch (state) {
                    case "agreed":
                        agreeState = AudioDeviceLogAgreeState.AGREED;
                        break;
                    case "notAgreed":
                        agreeState = AudioDeviceLogAgreeState.NOT_AGREED;
                        break;
                    case "needUpdate":
                        agreeState = AudioDeviceLogAgreeState.NEED_UPDATE;
                        break;
                    default:
                        agreeState = AudioDeviceLogAgreeState.UNKNOWN;
                }
            }

            final String needSet = audioDeviceLoggingEula.settingRequired;
            if (needSet == null) {
                settingRequiredState = AudioDeviceLogSettingRequiredState.NOT_REQUIRED;
            } else {
                // The value is first reduced to a small int code and then mapped to the enum. For
                // example, "needUpdate" becomes 2 and then NEED_UPDATE, while "yes" becomes -1 and
                // then NOT_REQUIRED.
                final int trueValue = 0;
                final int falseValue = 1;
                final int cant = 2;
                int settingValue;
                switch (needSet) {
                    case "true":
                        settingValue = trueValue;
                        break;
                    case "false":
                        settingValue = falseValue;
                        break;
                    case "needUpdate":
                        settingValue = cant;
                        break;
                    default:
                        settingValue = -1;
                }

                // The int codes are compile-time constants, which is what allows them as case
                // labels.
                switch (settingValue){
                    case trueValue:
                        settingRequiredState = AudioDeviceLogSettingRequiredState.REQUIRED;
                        break;
                    case falseValue:
                        settingRequiredState = AudioDeviceLogSettingRequiredState.NOT_REQUIRED;
                        break;
                    case cant:
                        settingRequiredState = AudioDeviceLogSettingRequiredState.NEED_UPDATE;
                        break;
                    default:
                        settingRequiredState = AudioDeviceLogSettingRequiredState.NOT_REQUIRED;
                }

            }
        }
    }

    /**
     * EULAのURLを取得する。
     *
     * @return EULA URL
     */
    @Nullable
    public String getEulaUrl() {
        return eulaUrl;
    }

    /**
     * EULAの状態を取得する。
     *
     * @return EULAの状態
     */
    @NonNull
    public AudioDeviceLogAgreeState getAgreeState(){
        return this.agreeState;
    }

    /**
     * EULAの更新要求状態を取得する。
     *
     * @return EULAの更新要求状態
     */
    public AudioDeviceLogSettingRequiredState getSettingRequiredState(){
        // Set on every constructor path, so this returns a value even though it carries no NonNull
        // annotation.
        return this.settingRequiredState;
    }
}
