/*
 * Lists the types reported through onTypeChanged; several come both as a SOURCE_AND_ form and a
 * form without the source.
 */
package com.draratro.songpal.app.controller.speechrecognition;

public enum  SpeechRecognitionType {
    SOURCE_AND_APP,
    SOURCE_AND_NAVI_DESTINATION,
    NAVI_DESTINATION,
    SOURCE_AND_MOVIE_KEYWORD,
    MOVIE_KEYWORD,
    SOURCE_AND_MUSIC_KEYWORD,
    MUSIC_KEYWORD,
    SOURCE_AND_CONTACT_KEYWORD,
    CONTACT_KEYWORD,
    VOICE_SEARCH_KEYWORD
}
