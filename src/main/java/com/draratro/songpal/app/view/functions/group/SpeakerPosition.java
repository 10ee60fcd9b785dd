/*
 * Package-private enum of a speaker side: LEFT, RIGHT or NONE.
 */
package com.draratro.songpal.app.view.functions.group;

enum SpeakerPosition {
    LEFT,RIGHT,NONE
}
