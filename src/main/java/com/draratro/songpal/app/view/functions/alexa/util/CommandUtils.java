/*
 * Pulls the text found between alexa_device_name tags out of a command string, or strips those
 * tags while keeping the text between them.
 */
package com.draratro.songpal.app.view.functions.alexa.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandUtils {

    public static String extractDeviceName(String command) {
        // The lazy group stops at the first closing tag, and find() returns only the first tagged
        // name; a command without tags yields null.
        String regEx = "<alexa_device_name>(.*?)</alexa_device_name>";

        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(command);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public static String removeDeviceNameTags(String command) {
        return command.replace("<alexa_device_name>", "")
                .replace("</alexa_device_name>", "");
    }
}
