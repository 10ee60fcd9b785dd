package com.draratro.songpal.app.actionlog;

/**
 * アプリをどのようなジャンルとして分類するか
 * - 音楽アプリの場合は Music を利用
 * - ナビ系アプリの場合は Navigation を利用
 * - 上記に対応しないものの場合は Unknown を利用
 */
public enum AlApplicationCategory {
    Unknown("unknown"),
    Music("music"),
    Navigation("navigation"),
    Video("video"),
    Contact("contact");

    /**
     * The label is the lowercase category string written to the log. getLabel is package-private,
     * so only this package reads it.
     */
    private final String label;

    AlApplicationCategory(final String label) {
        this.label = label;
    }

    String getLabel() {
        return label;
    }
}
