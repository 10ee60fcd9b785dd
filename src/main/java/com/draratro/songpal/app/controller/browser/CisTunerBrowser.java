/*
 * Browses the tuner presets of a CIS IP device and stores presets on it. browse runs a background
 * task that requests presets in blocks with PresetListReq. For each block it adds a
 * CisTunerContent child per entry and notifies the directory's observers, until the reply, a
 * failure or the callback ends the loop. cancelBrowsing cancels the stored task, and close cancels
 * it and sets the released flag that isClosed reports. editPreset sends PresetMemory with the
 * preset number parsed from the item's ID and treats an Ack reply as success.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.cisip.CisIpClient;
import com.draratro.songpal.cisip.command.Ack;
import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.command.tuner.PresetList;
import com.draratro.songpal.cisip.command.tuner.PresetListReq;
import com.draratro.songpal.cisip.command.tuner.PresetMemory;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public class CisTunerBrowser implements FileBrowser, PresetEditor {

    private static final String TAG = CisTunerBrowser.class.getSimpleName();

    private final CisIpClient cisIpClient;
    private final CisTunerContent rootContent;
    private final CisTunerContent.Type type;
    /**
     * Only the most recent browse future is held here, and it is not cleared when that task
     * finishes on its own.
     */
    private Future<Void> browseTask;
    private boolean released;

    CisTunerBrowser(final CisIpClient cisIpClient, final CisTunerContent.Type type) {
        this.cisIpClient = cisIpClient;
        this.rootContent = new CisTunerContent();
        this.type = type;
        this.released = false;
    }

    /**
     * The same root instance is returned for every StartDirectory, so every browse from the root
     * fills one shared object.
     */
    public CisTunerContent getRootContent(final StartDirectory directory) {
        return rootContent;
    }

    @Override
    public void addNotificationListener(final BrowseNotification notification) {
    }

    @Override
    public void cancelBrowsing() {
        if (browseTask != null) {
            browseTask.cancel(true);
            browseTask = null;
        }
    }

    @Override
    public void browse(final StorageItem directory, final BrowseCallback callback) {
        // Children are cleared before the checks, so an item that is rejected below still loses
        // its children, and no callback is called for it.
        directory.clearChildren();

        if (!(directory.isDirectory()) || !(directory instanceof CisTunerContent)) {
            return;
        }
        final CisTunerContent tunerContent = (CisTunerContent) directory;

        // Assigning the new future overwrites any earlier one, so a later cancelBrowsing can only
        // reach the newest task.
        browseTask = ThreadProvider.submit(new Callable<Void>() {
            @Override
            public Void call() {
                int block = 0;

                // There is no fixed number of blocks. The loop stops on a non-PresetList reply, on
                // a send failure, or when shouldContinue returns false.
                loadContent:
                while (true) {
                    // Presets are requested in blocks of 5, numbered from 1
                    final PresetListReq req = new PresetListReq();
                    req.setPresetData(type.getCode());
                    // The range is inclusive. Block 0 asks for 1 to 5, block 1 for 6 to 10, and
                    // block 2 for 11 to 15.
                    req.setRange(block * 5 + 1, (block + 1) * 5);
                    final List<PresetList.PresetSubData> fullSubData;

                    int lastIndex;
                    try {
                        final CisCommand receivedCommand = cisIpClient.sendCommand(req);
                        if (!(receivedCommand instanceof PresetList)) {
                            SpLog.warn(TAG, "Unexpected type response: "
                                    + receivedCommand.getClass().getSimpleName());
                            // This path skips the callback but still reaches markLoaded after the
                            // loop.
                            break loadContent;
                        }

                        final PresetList presetList = (PresetList) receivedCommand;
                        // Numbering starts from the start number in the reply, not the requested
                        // start, and goes up by one per entry. With startNumber 6 and three
                        // entries, the children get indices 6, 7 and 8, which later become the
                        // preset numbers that editPreset sends.
                        lastIndex = presetList.getPresetInfo().startNumber;

                        fullSubData = presetList.getPresetInfo().subDataList;

                        for (PresetList.PresetSubData subData : fullSubData) {
                            tunerContent.addChild(CisTunerContent.createPresetContent(lastIndex++, subData, tunerContent));
                        }
                        tunerContent.setChanged();
                        tunerContent.notifyObservers();
                        // The callback receives this block's entry count, for example 5 for a full
                        // block, and decides whether another block is requested.
                        if (!callback.shouldContinue(presetList.getPresetInfo().subDataList.size())) {
                            // Returning here skips markLoaded. Only the break paths mark the
                            // directory as fully loaded.
                            return null;
                        }
                    } catch (IOException | TimeoutException | InterruptedException e) {
                        SpLog.debug(TAG, "Failed to get preset list", e);
                        // On a failure, onLoaded is called and markLoaded is not, so the directory
                        // keeps whatever children earlier blocks added.
                        callback.onLoaded();
                        return null;
                    }

                    block++;
                }
                tunerContent.markLoaded();
                return null;
            }
        });
    }

    @Override
    public StorageItem getStartItem(final StartDirectory directory) {
        return getRootContent(directory);
    }

    @Override
    public boolean isClosed() {
        return released;
    }

    @Override
    public void close() {
        cancelBrowsing();
        released = true;
    }

    @Override
    public void removeNotificationListener(final BrowseNotification notification) {

    }

    @Override
    public void editPreset(final StorageItem item, final PresetCallback callback) {
        // A null or non-CIS item returns without calling the callback at all.
        if (item == null || !(item instanceof CisTunerContent)) {
            return;
        }

        // Keys have the form "<index>_<type code>", so a key such as "7_128" yields preset number
        // 7. The root's "0_0" would yield 0.
        final String key = ((CisTunerContent) item).getKey();

        SpLog.debug(TAG, "preset station cis: " + key);
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final PresetMemory presetMemory = new PresetMemory();
                    presetMemory.setPresetNum(CisTunerContent.parseIndex(key));

                    final CisCommand res = cisIpClient.sendCommand(presetMemory);
                    // Any reply other than Ack, including another command type, is reported as a
                    // failure.
                    if (res instanceof Ack) {
                        SpLog.debug(TAG, "preset station: success");
                        callback.onSuccess();
                    } else {
                        SpLog.warn(TAG, "preset station: failed");
                        callback.onFailure();
                    }
                } catch (IOException | TimeoutException | InterruptedException e) {
                    SpLog.debug(TAG, "Failed to preset station", e);
                    callback.onFailure();
                }
            }
        });
    }

    @Override
    public boolean isEditable() {
        // Editing is always offered, whatever the device returns to PresetMemory.
        return true;
    }
}
