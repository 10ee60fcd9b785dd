/*
 * Maps the short code of each device setting item to an item kind. Each kind is flagged as
 * container or leaf, and as a top-level category or not. fromCode does a linear scan of the values
 * and falls back to UNKNOWN. TreeItemMc uses isContainer to decide whether an item may hold
 * children.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting;

/**
 * デバイス設定項目の型を判別するための列挙型
 */
public enum SettingItemType {
    /**
     * コンテナ要素（上位のみ）
     */
    SOUND("sound", true, true),

    /**
     * コンテナ要素（上位のみ）
     */
    SYSTEM("system", true, true),

    /**
     * コンテナ要素（上位のみ）
     */
    POWER("power", true, true),

    /**
     * コンテナ要素（上位のみ）
     */
    OTHER("other", true, true),

    /**
     * コンテナ要素（下位。ディレクトリ）
     */
    DIRECTORY("dir", true, false),

    /**
     * Leaf kinds are neither containers nor top level, so a tree item of any of these kinds
     * refuses children.
     */
    STRING("s", false, false),
    TWO_CANDIDATE_BOOLEAN("b", false, false),
    ENUM_STRING("es", false, false),
    ENUM_INTEGER("ei", false, false),
    ENUM_FLOAT("ef", false, false),
    INTEGER_RANGE("ri", false, false),
    FLOAT_RANGE("rf", false, false),
    EXECUTABLE_ACC_OPERATION("xc", false, false),
    EXECUTABLE_APP_OPERATION("xp", false, false),
    CONCIERGE("cc", false, false),
    WEB("web", false, false),

    /**
     * プリセット付きイコライザーのコンテナ要素（下位）
     */
    EQUALIZER_WITH_PRESET("eq-w-pre", true, false),

    UNKNOWN("unknown", false, false);

    private final String code;
    private final boolean container;
    private final boolean topLevel;

    /**
     * コンストラクタ
     *
     * @param code 種別を表すコード文字列
     * @param container {@code true} であれば子要素を含むコンテナ、 {@code false} であれば末端要素
     * @param topLevel {@code true} であれば階層構造の上位の要素(大カテゴリ)、 {@code false} であれば下位(個別設定項目)
     */
    SettingItemType(String code, boolean container, boolean topLevel) {
        this.code = code;
        this.container = container;
        this.topLevel = topLevel;
    }

    /**
     * 種別を表すコード文字列から、対応する列挙型の要素を検索して返す。
     *
     * @param code 検索したいコード文字列
     * @return 該当する項目。存在しない場合は {@link #UNKNOWN} を返す。
     */
    public static SettingItemType fromCode(String code) {
        // The scan uses item.code.equals(code), so the match is exact and case-sensitive: "S" does
        // not find STRING. A null argument matches nothing and yields UNKNOWN. Passing "unknown"
        // finds UNKNOWN by its own code.
        for (SettingItemType item : values()) {
            if (item.code.equals(code) == true) {
                return item;
            }
        }
        return UNKNOWN;
    }

    public String getCode() {
        return code;
    }

    public boolean isContainer() {
        return container;
    }

    public boolean isTopLevel() {
        return topLevel;
    }
}
