/*
 * Routes one received message at a time into the object that gathers its kind of data. General and
 * communicate info go to plain containers, system and sound info go to the setting tree builders
 * and an AudioVolume.Builder, and USB, CD and tuner info go to the function builders. Each apply
 * method tests the message's variant with an if-else chain and acts only on the first match, so
 * one call applies a message at most once. The methods keep no state of their own; callers pass
 * every message of a session through them and then read the containers or use the builders.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCDInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCommunicateInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectGeneralInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo;
import com.draratro.songpal.util.modelinfo.ModelColor;

public class SettingHelper {

    // for ConnectGeneralInfo
    public static final class GeneralInfoContainer {
        /**
         * Fields stay null until a message of the matching variant arrives; a later message of the
         * same variant overwrites the value, so the last one received wins.
         */
        public String name;
        public String label;
        public ModelColor color;
    }

    public static void applyGeneralInfo(ConnectGeneralInfo generalInfo,
                                        GeneralInfoContainer container) {
        // Model name fills name, version number fills label and model color fills color. GUI
        // information and any other variant leave the container untouched.
        if (generalInfo.isModelName()) {
            container.name = generalInfo.getModelNameInfo().getText();
        } else if (generalInfo.isVersionNumber()) {
            container.label = generalInfo.getVersionNumberInfo().getText();
        } else if (generalInfo.isGuiInformation()) {
            // GUI information is not applied
        } else if (generalInfo.isModelColor()) {
            container.color = generalInfo.getModelColorInfo().getColor();
        }
    }

    // for ConnectSystemInfo
    public static void applySystemInfo(ConnectSystemInfo systemInfo,
                                        TdmSettingItemTreeBuilder builder) {
        // The supported-category message goes to setSupportedSystemSetupCategory, while each
        // listed capability variant is handed to collectCapability; C4A and any unlisted variant
        // change nothing.
        if (systemInfo.isSupportedSystemSetupCategory()) {
            builder.setSupportedSystemSetupCategory(systemInfo.getSupportedSystemSetupCategory());
        } else if (systemInfo.isCapabilitySpeakerSetup()) {
            builder.collectCapability(systemInfo.getCapabilitySpeakerSetup());
        } else if (systemInfo.isCapabilityDisplay()) {
            builder.collectCapability(systemInfo.getCapabilityDisplay());
        } else if (systemInfo.isCapabilityPowerStatus()) {
            builder.collectCapability(systemInfo.getCapabilityPowerStatus());
        } else if (systemInfo.isCapabilityClockTimer()) {
            builder.collectCapability(systemInfo.getCapabilityClockTimer());
        } else if (systemInfo.isCapabilityWholeSystemSetup()) {
            builder.collectCapability(systemInfo.getCapabilityWholeSystemSetup());
        } else if (systemInfo.isCapabilityZonePower()) {
            builder.collectCapability(systemInfo.getCapabilityZonePower());
        } else if (systemInfo.isCapabilitySystem()) {
            builder.collectCapability(systemInfo.getCapabilitySystem());
        } else if (systemInfo.isCapabilityC4A()) {
            // C4A capability is not applied
        } else if (systemInfo.isCapabilityLighting()) {
            builder.collectCapability(systemInfo.getCapabilityLighting());
        } else if (systemInfo.isCapabilitySpeakerActionControl()) {
            builder.collectCapability(systemInfo.getCapabilitySpeakerActionControl());
        } else if (systemInfo.isCapabilityHardwareKeyAssignment()) {
            builder.collectCapability(systemInfo.getCapabilityHardwareKeyAssignment());
        } else if (systemInfo.isSupportedNetworkSettingType()) {
            builder.collectCapability(systemInfo.getSupportedNetworkSettingType());
        }
    }

    // for ConnectSoundInfo
    public static void applySoundInfo(ConnectSoundInfo soundInfo,
                                       SoundSettingItemTreeBuilder treeBuilder,
                                       AudioVolume.Builder audioBuilder) {
        // Categories go to the tree builder, and volume and muting capabilities go to the audio
        // builder. EQ, mode, field and whole-sound settings go to addSoundSettingBase.
        if (soundInfo.isSupportedSoundCategory()) {
            treeBuilder.setSupportedCategories(soundInfo.getSupportedSoundCategory().getCategories());
        } else if (soundInfo.isVolumeControl()) {
            ConnectSoundInfo.VolumeControlCapability volumeControl = soundInfo.getVolumeControl();
            // Passes 0, the reported volume minus one, and a step of 1. A reported volume of 50
            // yields the bounds 0 and 49.
            audioBuilder.setRange(0, volumeControl.getVolume() - 1, 1);
            // Direct selection adds ABSOLUTE and up/down adds RELATIVE; any other control type
            // adds nothing.
            switch (volumeControl.getVolumeControl()) {
                case DIRECT_SELECTION:
                    audioBuilder.addVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE);
                    break;
                case UP_DOWN:
                    audioBuilder.addVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE);
                    break;
            }
        } else if (soundInfo.isSWVolumeControl()) {
            soundInfo.getSWVolumeControl();
        } else if (soundInfo.isMutingControl()) {
            ConnectSoundInfo.MutingControlCapability mutingControl = soundInfo.getMutingControl();
            // Only DIRECTLY and CYCLICALLY set a mute type; any other value leaves the builder's
            // mute setting as it was.
            switch (mutingControl.getMutingControl()) {
                case DIRECTLY:
                    audioBuilder.setMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY);
                    break;
                case CYCLICALLY:
                    audioBuilder.setMuteCtlType(AudioVolume.MuteCtlType.CYCLICALLY);
                    break;
            }
        } else if (soundInfo.isSoundEQ()) {
            treeBuilder.addSoundSettingBase(soundInfo.getSoundEQ());
        } else if (soundInfo.isSoundMode()) {
            treeBuilder.addSoundSettingBase(soundInfo.getSoundMode());
        } else if (soundInfo.isSoundField()) {
            treeBuilder.addSoundSettingBase(soundInfo.getSoundField());
        } else if (soundInfo.isWholeSoundControl()) {
            treeBuilder.addSoundSettingBase(soundInfo.getWholeSoundControl());
        }
    }

    // for ConnectCommunicateInfo
    public static final class CommunicateInfoContainer {
        /**
         * Set only by a MAC-address message and left null otherwise; the last such message wins.
         */
        public String value;
    }

    public static void applyCommunicateInfo(ConnectCommunicateInfo communicateInfo,
                                             CommunicateInfoContainer container) {
        if (communicateInfo.isMacAddress()) {
            container.value = communicateInfo.getMacAddress().getAddress();
        }
    }

    // for ConnectUsbInfo
    public static void applyUsbInfo(ConnectUsbInfo usbInfo,
                                    UsbFunctionBuilder usbFunctionBuilder) {
        // Each of the five variants goes to its own add method on the USB builder. Nothing here
        // builds functions; that is left to the caller once all messages have passed through.
        if (usbInfo.isOptionExistence()) {
            usbFunctionBuilder.addOptionExistences(usbInfo.getOptionExistence().getSupportedOptions());
        } else if (usbInfo.isDirectOperation()) {
            usbFunctionBuilder.addDirectOperations(usbInfo.getDirectOperation().getSupportedOperations());
        } else if (usbInfo.isPlaymode()) {
            usbFunctionBuilder.addPlaymodes(usbInfo.getPlaymode().getSupportedPlaymodes());
        } else if (usbInfo.isListBrowse()) {
            usbFunctionBuilder.addBrowseItems(usbInfo.getListBrowse().getSupportedBrowseItems());
        } else if (usbInfo.isProgressRepresentation()) {
            usbFunctionBuilder.addProgressItems(usbInfo.getProgressRepresentation().getSupportedProgressList());
        }
    }

    // for ConnectCDInfo
    public static void applyCdInfo(ConnectCDInfo cdInfo,
                                   CDFunctionBuilder functionBuilder) {
        // Feeds the four CD variants into the matching CDFunctionBuilder add methods. They may
        // arrive in any order, because the builder combines them only when buildFunctions is
        // called; other variants are ignored.
        if (cdInfo.isOptionExistence()) {
            functionBuilder.addOptions(cdInfo.getOptionExistence().getSupportedOptions());
        } else if (cdInfo.isDirectOperation()) {
            functionBuilder.addOperations(cdInfo.getDirectOperation().getSupportedOperations());
        } else if (cdInfo.isPlaymode()) {
            functionBuilder.addPlaymodes(cdInfo.getPlaymode().getSupportedPlaymodes());
        } else if (cdInfo.isList()) {
            functionBuilder.addBrowseItems(cdInfo.getList().getBrowseItems());
        }
    }

    // for ConnectTunerInfo
    public static void applyTunerInfo(ConnectTunerInfo tunerInfo,
                                      TunerFunctionBuilder functionBuilder) {
        // Uses the same routing as the CD case for the tuner builder's four variants; any other
        // variant changes nothing.
        if (tunerInfo.isOptionExistence()) {
            functionBuilder.addOptionExistences(tunerInfo.getOptionExistence().getSupportedOptions());
        } else if (tunerInfo.isDirectOperation()) {
            functionBuilder.addDirectOperations(tunerInfo.getDirectOperation().getSupportedOperations());
        } else if (tunerInfo.isPlaymode()) {
            functionBuilder.addPlaymodes(tunerInfo.getPlaymode().getSupportedPlaymodes());
        } else if (tunerInfo.isList()) {
            functionBuilder.addBrowseItems(tunerInfo.getList().getSupportedBrowseItems());
        }
    }

    // for SetupSystemInfo
    public static void applySetupSystemInfo(SetupSystemInfo setupSystemInfo,
                                              TdmSettingItemTreeBuilder builder) {
        // Only the speaker action control variant is collected; every other SetupSystemInfo
        // variant is ignored.
        if (setupSystemInfo.isSpeakerActionControl()) {
            builder.collectSetupInfo(setupSystemInfo.getSpeakerActionControl());
        }
    }
}
