package com.draratro.scalar.webapi.client.api.illumination.unique;

/**
 * 照明の候補値を埋め込むデータです。<br>
 * <br>
 * [タイトル] 候補値の表示目的で使用します。<br>
 * [対象値] 候補値の値を指定します。<br>
 * [選択可否] 候補値として選択可能か否かを示します。
 */
public class Candidate {
  /**
   * タイトル
   */
  public final String title;
  /**
   * 対象値
   */
  public final String value;
  /**
   * 選択可否
   */
  public final boolean isAvailable;

  /**
   * @param title タイトル
   * @param value 対象値
   * @param isAvailable 選択可否
   */
  public Candidate(final String title, String value, boolean isAvailable) {
    // The fields are final, so a Candidate is fixed once it is built; title and value are stored
    // exactly as given.
    this.title = title;
    this.value = value;
    this.isAvailable = isAvailable;
  }
}
