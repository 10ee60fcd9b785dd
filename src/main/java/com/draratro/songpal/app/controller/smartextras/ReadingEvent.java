package com.draratro.songpal.app.controller.smartextras;

import android.content.Context;
import android.net.Uri;

import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechInfo;

import java.util.Locale;

/**
 * One Smart Extras event queued for reading out: sender, subject and body, and the kind of
 * extension it came from. It remembers whether it was read out.
 */
public class ReadingEvent {

    /**
     * The kind of extension an event came from, with its code on the wire (the speech contents
     * type) and its default icon.
     */
    public enum SmartExtrasEventType {
        GMAIL(SpeechInfo.SpeechContentsType.GMAIL, "gmail", android.R.drawable.sym_action_email),
        CALENDAR_REMINDER(SpeechInfo.SpeechContentsType.CALENDAR_REMINDER, "calendar",
                android.R.drawable.ic_menu_my_calendar),
        TWITTER(SpeechInfo.SpeechContentsType.TWITTER, "twitter", android.R.drawable.sym_action_chat),
        FACEBOOK(SpeechInfo.SpeechContentsType.FACEBOOK, "facebook", android.R.drawable.sym_action_chat),
        RSS(SpeechInfo.SpeechContentsType.RSS, "rss", android.R.drawable.ic_menu_info_details),
        OTHER(SpeechInfo.SpeechContentsType.OTHER_EXTENSION, null, android.R.drawable.ic_dialog_info);

        private final SpeechInfo.SpeechContentsType contentsType;
        private final String packageKeyword;
        private final int iconResId;

        SmartExtrasEventType(SpeechInfo.SpeechContentsType contentsType, String packageKeyword,
                int iconResId) {
            this.contentsType = contentsType;
            this.packageKeyword = packageKeyword;
            this.iconResId = iconResId;
        }

        /**
         * The type of the extension with this package name: the first type whose keyword the
         * package name holds, OTHER when none does or the name is null.
         */
        public static SmartExtrasEventType from(Context context, String packageName) {
            if (packageName == null) {
                return OTHER;
            }
            String name = packageName.toLowerCase(Locale.US);
            for (SmartExtrasEventType type : values()) {
                if (type.packageKeyword != null && name.contains(type.packageKeyword)) {
                    return type;
                }
            }
            return OTHER;
        }

        public byte getCode() {
            return contentsType.getCode();
        }

        public int getIconResId() {
            return iconResId;
        }
    }

    private final int id;
    private final String body;
    private final String subject;
    private final String from;
    private final long date;
    private final SmartExtrasEventType type;
    private boolean read;

    public ReadingEvent(int id, String body, String subject, String from, long date,
            SmartExtrasEventType type) {
        this.id = id;
        this.body = body;
        this.subject = subject;
        this.from = from;
        this.date = date;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getSubject() {
        return subject;
    }

    public String getFrom() {
        return from;
    }

    public String getSenderName() {
        return from;
    }

    public long getDate() {
        return date;
    }

    public SmartExtrasEventType getType() {
        return type;
    }

    public SmartExtrasEventType getEventType() {
        return type;
    }

    /**
     * A reading event carries no icon of its own, so the type's icon is shown.
     */
    public Uri getIconUri() {
        return null;
    }

    public boolean isRead() {
        return read;
    }

    public void markAsRead() {
        read = true;
    }
}
