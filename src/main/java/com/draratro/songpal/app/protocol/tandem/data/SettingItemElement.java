/*
 * Holds the decoded description of one setting's control: which widget kind it uses, its numeric
 * range or its list of choices, and formatting hints. TdmSettingItem reads displayingType to
 * decide how presenters are built. For ranged kinds it takes minValue, maxValue and stepValue, and
 * for list kinds it takes selectables. Only displayingType is fixed by the constructor; every
 * other field is public and is filled in after construction.
 */
package com.draratro.songpal.app.protocol.tandem.data;

import java.util.ArrayList;
import java.util.List;

public class SettingItemElement {

    public enum LowestIntensityType {
        MIN(0),
        OFF(1);

        private final int intensityValue;

        private LowestIntensityType(int value) {
            intensityValue = value;
        }

        /**
         * Looks up the constant whose wire value matches, so 1 gives OFF; any value without a
         * match, such as 5, falls back to MIN instead of failing.
         */
        public static LowestIntensityType fromValue(int value) {
            for (LowestIntensityType t : values()) {
                if (t.intensityValue == value) {
                    return t;
                }
            }
            return MIN;
        }
    }

    /**
     * Defaults to MIN until a decoder assigns it, which matches what fromValue returns for unknown
     * values.
     */
    public LowestIntensityType lowestIntensityType = LowestIntensityType.MIN;

    public enum DisplayingType {
        /**
         * 項目を一覧で表示
         */
        ITEM_LIST,

        /**
         * オンオフスイッチ
         */
        ON_OFF_SWITCH,

        /**
         * ピッカー選択
         */
        PICKER,

        /**
         * warp slider
         */
        WARP_SLIDER,

        /**
         * lateral slider
         */
        LATERAL_SLIDER,

        /**
         * +- button
         */
        PLUS_MINUS_BUTTON,

        MULTI_ITEM_LIST,

        /**
         * 選択操作実行
         */
        DIRECT_EXECUTE,

        /**
         * 選択不可、表示のみ
         */
        LABEL,

        ZONE_POWER_ON_OFF,

        /**
         * GMT UTCゾーン
         */
        GMTUTC_ZONE,

        /**
         * ジョグダイヤル
         */
        JOG_DIAL,

        /**
         * イコライザ帯域
         */
        EQUALIZER_BAND,

        /**
         * High/Low
         */
        HIGH_LOW,

        /**
         * FW Update
         */
        FW_UPDATE,

        /**
         * P_UBYTEタイプ
         */
        UBYTE_TYPE,

        /**
         * 単なるboolean
         */
        BOOLEAN_TYPE,

        INTEGER_TYPE,

        /**
         * 選択操作実行, 確認ダイアログ付き
         */
        DIRECT_SELECT_WITH_CAUTION,

        /**
         * 簡単な説明が付与されるitemlist
         */
        ITEM_LIST_EX_DESC,

        /**
         * 簡単な説明が付与されるitemlist(ダイアログGUIへ遷移)
         */
        ITEM_LIST_EX_DESC_WiTH_DIALOG,

        /**
         * 本体機のペアリング記憶管理
         */
        PAIRING_DEVICE_MANAGEMENT,

        /**
         * 範囲外を示すGUI
         */
        OUT_OF_RANGE,
    }

    public enum FreqUnit {
        UNIT_NONE,
        UNIT_HZ,
        UNIT_KHZ,
        UNIT_MHZ,
    }

    public enum CautionMsgType {
        SOUND_CALIBRATION
    }

    /**
     * As a non-static inner class, each Selectable can only be created through an existing
     * SettingItemElement instance.
     */
    public class Selectable {
        /**
         * 項目を一意にする値.
         */
        public int selectIndex;

        /**
         * 項目に対応した値.
         */
        public int selectValue;

        /**
         * 項目のタイトル.
         */
        public String title;

        /**
         * Stays null unless set; only the ITEM_LIST_EX_DESC kinds pass it on to their presenters.
         */
        public String description = null;

        /**
         * 選択可能か否か.
         */
        public boolean enabled = true;
    }

    /**
     * Final because TdmSettingItem switches on it to choose the presenter shape, so the kind
     * cannot change after the element is built.
     */
    public final DisplayingType displayingType;

    /**
     * IntegerType, WarpSlider, Lateral の最小値.
     */
    public int minValue;

    /**
     * IntegerType, WarpSlider, Lateral の最大値.
     */
    public int maxValue;

    /**
     * IntegerType, WarpSlider, Lateral のステップ.
     */
    public int stepValue;

    /**
     * PICKER presenters carry this alongside each candidate value.
     */
    public int currentValue;

    /**
     * List-type kinds read entries in order, and createPresenter takes the first entry as the
     * representative, so those kinds need at least one entry.
     */
    public List<Selectable> selectables = new ArrayList<>();

    public CautionMsgType cautionMsgType;

    /**
     * 周波数の単位.
     */
    public FreqUnit freqUnit;

    public int valueScale;

    public int valueDigits;

    public SettingItemElement(DisplayingType displayingType) {
        this.displayingType = displayingType;
    }
}
