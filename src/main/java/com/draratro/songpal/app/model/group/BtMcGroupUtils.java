/*
 * Builds parallel display lists (image resource ids, names and label string ids) for a two-device
 * Bluetooth multi-channel group. The data comes either from the cached BtMcGroupInfo or from a
 * BtMcGroup resolved through a DeviceRegistry. Each method fills local lists first, then appends
 * them to whichever output lists are non-null, so callers pass null for lists they do not need.
 * Labels do not line up one to one with images: in DOUBLE mode only the master gets a label.
 */
package com.draratro.songpal.app.model.group;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;

import java.util.ArrayList;

public class BtMcGroupUtils {

    /**
     * Needs a master info and at least one player entry. The output is always two images and two
     * names, plus one label in DOUBLE mode or two in STEREO mode.
     */
    public static void fillDisplayInfo(BtMcGroupInfo groupInfo,
                         ArrayList<Integer> imageResIds,
                         ArrayList<String> names,
                         ArrayList<Integer> labelResIds) {
        ArrayList<Integer> images = new ArrayList<>();
        ArrayList<String> namesTmp = new ArrayList<>();
        ArrayList<Integer> labels = new ArrayList<>();

        BtMcDeviceInfo masterInfo = groupInfo.getMasterInfo();
        // With several players, which one is shown depends on HashMap iteration order. An empty
        // player map makes next() throw NoSuchElementException.
        BtMcDeviceInfo playerInfo = groupInfo.getPlayerInfos().values().iterator().next();
        String model;
        // Both images use the master's name as the model, so the two devices differ only by color.
        switch (groupInfo.getUiSoundMode()) {
            case DOUBLE:
                model = masterInfo.getName();
                images.add(DeviceInfoUtil.getImageResIdByModel(model,
                        BtMcGroupInfo.getModelColor(masterInfo)));
                namesTmp.add(masterInfo.getName());
                labels.add(R.string.btmc_label_master);
                images.add(DeviceInfoUtil.getImageResIdByModel(model,
                        BtMcGroupInfo.getModelColor(playerInfo)));
                // Nothing is added to labels for the player, so labels holds one entry while
                // images and names hold two.
                namesTmp.add(playerInfo.getName());
                break;

            case STEREO:
                model = masterInfo.getName();
                BtMcDeviceInfo leftInfo;
                BtMcDeviceInfo rightInfo;
                // Any master channel other than LEFT puts the master on the right. In STEREO mode
                // that channel can only be RIGHT.
                if (groupInfo.getMasterInfo().getChannel() == BtMcDeviceChannel.LEFT) {
                    leftInfo = masterInfo;
                    rightInfo = playerInfo;
                } else {
                    rightInfo = masterInfo;
                    leftInfo = playerInfo;
                }
                images.add(DeviceInfoUtil.getImageResIdByModel(model,
                        BtMcGroupInfo.getModelColor(leftInfo)));
                namesTmp.add(leftInfo.getName());
                labels.add(R.string.btmc_label_left);
                images.add(DeviceInfoUtil.getImageResIdByModel(model,
                        BtMcGroupInfo.getModelColor(rightInfo)));
                namesTmp.add(rightInfo.getName());
                labels.add(R.string.btmc_label_right);
                break;
        }

        // Results are appended, not replaced, so anything already in a caller's list stays in
        // front.
        if (imageResIds != null) {
            imageResIds.addAll(images);
        }
        if (names != null) {
            names.addAll(namesTmp);
        }
        if (labelResIds != null) {
            labelResIds.addAll(labels);
        }
    }

    /**
     * A null group leaves all outputs unchanged. DOUBLE lists the master first and then every
     * player, labelling only the master. STEREO always fills a left and a right slot, each with a
     * label.
     */
    public static void fillGroupDisplayInfo(BtMcGroup groupInfo, DeviceRegistry deviceRegistry,
                         ArrayList<Integer> imageResIds,
                         ArrayList<String> functionNames,
                         ArrayList<Integer> labelResIds) {

        ArrayList<Integer> images = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> labels = new ArrayList<>();

        if (groupInfo != null) {
            switch (groupInfo.getGroupType()) {
                case DOUBLE:
                    images.add(DeviceInfoUtil.getDeviceImageResIdById(deviceRegistry, groupInfo.getMasterId()));
                    names.add(groupInfo.getMasterName());
                    labels.add(R.string.btmc_label_master);
                    for (BtMcGroup.BtMcPlayerDeviceInfo deviceInfo : groupInfo.getPlayers()) {
                        images.add(DeviceInfoUtil.getDeviceImageResIdById(deviceRegistry, deviceInfo.getId()));
                        names.add(deviceInfo.getName());
                    }
                    break;
                case STEREO:
                    // The master is on the left, so the left entry comes first. If no right id is
                    // known, the left device fills the right slot as well.
                    if (groupInfo.getMasterId() == groupInfo.getLeftId()) {
                        images.add(DeviceInfoUtil.getDeviceImageResIdById(deviceRegistry,
                                (groupInfo.getLeftId())));
                        names.add(groupInfo.getLeftName());
                        labels.add(R.string.btmc_label_left);
                        if (groupInfo.getRightId() != null) {
                            images.add(DeviceInfoUtil.getDeviceImageResIdById(deviceRegistry,
                                    groupInfo.getRightId()));
                            names.add(groupInfo.getRightName());
                        } else {
                            images.add(DeviceInfoUtil.getDeviceImageResIdById(deviceRegistry,
                                    groupInfo.getLeftId()));
                            names.add(groupInfo.getLeftName());
                        }
                        labels.add(R.string.btmc_label_right);
                    } else {
                        // The master is on the right. If no left id is known, the right device
                        // fills the left slot too. Example: left null and right 7 gives images
                        // [img(7), img(7)], names [rightName, rightName] and labels [left, right].
                        if (groupInfo.getLeftId() != null) {
                            images.add(DeviceInfoUtil.getDeviceImageResIdById(deviceRegistry,
                                    groupInfo.getLeftId()));
                            names.add(groupInfo.getLeftName());
                        } else {
                            images.add(DeviceInfoUtil.getDeviceImageResIdById(deviceRegistry,
                                    groupInfo.getRightId()));
                            names.add(groupInfo.getRightName());
                        }
                        labels.add(R.string.btmc_label_left);
                        images.add(DeviceInfoUtil.getDeviceImageResIdById(deviceRegistry,
                                groupInfo.getRightId()));
                        names.add(groupInfo.getRightName());
                        labels.add(R.string.btmc_label_right);
                    }
                    break;
            }
        }

        if (imageResIds != null) {
            imageResIds.addAll(images);
        }
        if (functionNames != null) {
            functionNames.addAll(names);
        }
        if (labelResIds != null) {
            labelResIds.addAll(labels);
        }
    }
}
