/*
 * Turns a EULA status record into display state: the constructor maps the record's string fields
 * onto the AgreeState and SettingRequiredState enums once. getText then picks a localized label
 * from the agreement state alone. The getters expose the mapped values unchanged.
 */
package com.draratro.songpal.app.util;

import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

public class EciaPresenter implements Presenter {
    private String eulaUrl;
    private String eulaVersion;
    private AgreeState agreeState;
    private SettingRequiredState settingRequiredState;

    public enum SettingRequiredState {
        REQUIRED,
        NOT_REQUIRED,
        NEED_UPDATE,
        UNSET
    }

    /**
     * A missing status record yields no URLs, an UNKNOWN agreement and NOT_REQUIRED, the same
     * state an unrecognised record would give.
     */
    public EciaPresenter(EulaStatus eulaStatus) {
        if (eulaStatus == null) {
            this.eulaUrl = null;
            this.eulaVersion = null;
            this.agreeState = AgreeState.UNKNOWN;
            this.settingRequiredState = SettingRequiredState.NOT_REQUIRED;
            return;
        }

        this.eulaUrl = eulaStatus.target;
        this.eulaVersion = eulaStatus.url;

        // Matching is exact and case-sensitive, so a value such as "Agreed" falls to UNKNOWN.
        if (eulaStatus.agreement == null) {
            this.agreeState = AgreeState.UNKNOWN;
        } else {
            switch (eulaStatus.agreement) {
                case "agreed":
                    this.agreeState = AgreeState.AGREED;
                    break;
                case "notAgreed":
                    this.agreeState = AgreeState.NOT_AGREED;
                    break;
                case "needUpdate":
                    this.agreeState = AgreeState.NEED_UPDATE;
                    break;
                default:
                    this.agreeState = AgreeState.UNKNOWN;
                    break;
            }
        }

        // Both null and unrecognised values map to NOT_REQUIRED; only "true" and "needUpdate"
        // produce another state.
        if (eulaStatus.settingRequired == null) {
            this.settingRequiredState = SettingRequiredState.NOT_REQUIRED;
            return;
        }
        switch (eulaStatus.settingRequired) {
            case "true":
                this.settingRequiredState = SettingRequiredState.REQUIRED;
                break;
            case "false":
                this.settingRequiredState = SettingRequiredState.NOT_REQUIRED;
                break;
            case "needUpdate":
                this.settingRequiredState = SettingRequiredState.NEED_UPDATE;
                break;
            default:
                this.settingRequiredState = SettingRequiredState.NOT_REQUIRED;
        }
    }

    @Override
    public String getText() {
        int stringId;

        // NEED_UPDATE and NOT_AGREED share the disagreed label. UNKNOWN returns an empty string
        // without touching the app context, so it shows no label at all.
        switch (agreeState) {
            case AGREED:
                stringId = R.string.al_eula_agreed;
                break;
            case NEED_UPDATE:
            case NOT_AGREED:
                stringId = R.string.al_eula_disagreed;
                break;
            case UNKNOWN:
                return "";
            default:
                stringId = R.string.al_eula_disagreed;
        }

        return SongPal.getContext().getString(stringId);
    }

    public AgreeState getAgreeState() {
        return agreeState;
    }

    public String getEulaUrl() {
        return eulaUrl;
    }

    public String getEulaVersion() {
        return eulaVersion;
    }

    public SettingRequiredState getSettingRequiredState() {
        return settingRequiredState;
    }

    public enum AgreeState {
        AGREED, NOT_AGREED, NEED_UPDATE, UNKNOWN
    }
}
