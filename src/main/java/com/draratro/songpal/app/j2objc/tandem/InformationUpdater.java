/*
 * Declares how an object takes in one MC1 payload and how it refreshes.
 */
package com.draratro.songpal.app.j2objc.tandem;

import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;

public interface InformationUpdater {

    void update(PayloadMc1 mc1);

    void refresh();

}
