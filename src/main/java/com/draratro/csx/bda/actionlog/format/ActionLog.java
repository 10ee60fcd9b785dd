package com.draratro.csx.bda.actionlog.format;

import com.draratro.csx.bda.actionlog.format.internal.ActionLogObject;
import com.draratro.csx.bda.actionlog.format.internal.IContent;
import com.draratro.csx.bda.actionlog.format.internal.IContentInfo;
import com.draratro.csx.bda.actionlog.format.internal.IDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parts an action log is built from: the action, the service information, the contents and
 * the dictionaries nested in them. Each part checks its values against its restrictions as they
 * are set.
 */
public final class ActionLog {

    private ActionLog() {
    }

    /**
     * The part of a log an object stands for.
     */
    public enum Part {
        CONTAINER,
        ACTION,
        SERVICE_INFO,
        CONTENT,
        CONTENT_INFO,
        DICTIONARY
    }

    /**
     * An action; the subclass names its type id.
     */
    public abstract static class Action<T extends Action<T>> extends ActionLogObject<T> {
        protected Action() {
            super(null);
        }

        protected Action(Restriction[] restrictions) {
            super(restrictions);
        }

        public abstract int getActionTypeId();

        @Override
        public Part getPart() {
            return Part.ACTION;
        }
    }

    /**
     * The information about the service that sends the log.
     */
    public abstract static class ServiceInfo<T extends ServiceInfo<T>> extends ActionLogObject<T> {
        protected ServiceInfo() {
            super(null);
        }

        protected ServiceInfo(Restriction[] restrictions) {
            super(restrictions);
        }

        @Override
        public Part getPart() {
            return Part.SERVICE_INFO;
        }

        /**
         * A new service info of the same class holding the same values.
         */
        @SuppressWarnings("unchecked")
        public T copy() {
            try {
                T copy = (T) getClass().getDeclaredConstructor().newInstance();
                copy.getValues().putAll(getValues());
                return copy;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(getClass().getName() + " cannot be copied", e);
            }
        }
    }

    /**
     * The information of one content; the subclass names its content type id.
     */
    public abstract static class ContentInfo<T extends ContentInfo<T>> extends ActionLogObject<T>
            implements IContentInfo {
        protected ContentInfo() {
            super(null);
        }

        protected ContentInfo(Restriction[] restrictions) {
            super(restrictions);
        }

        public abstract int getContentTypeId();

        @Override
        public Part getPart() {
            return Part.CONTENT_INFO;
        }
    }

    /**
     * A set of named values nested in another part.
     */
    public abstract static class Dictionary<T extends Dictionary<T>> extends ActionLogObject<T> implements IDictionary {
        protected Dictionary() {
            super(null);
        }

        protected Dictionary(Restriction[] restrictions) {
            super(restrictions);
        }

        @Override
        public Part getPart() {
            return Part.DICTIONARY;
        }
    }

    /**
     * One entry of the log's content list: a content type id and the content's information.
     */
    public static final class Content extends ActionLogObject<Content> implements IContent {
        private enum Key implements CSXActionLogField.Key {
            contentTypeId,
            contentInfo;

            @Override
            public String getKeyName() {
                return name();
            }
        }

        private static final Restriction[] restrictions = {
                new RestrictionInteger(Key.contentTypeId, true, 0, Integer.MAX_VALUE),
                new RestrictionContentInfo(Key.contentInfo, true),
        };

        public Content(ContentInfo<?> contentInfo) {
            super(restrictions);
            setInteger(Key.contentTypeId, contentInfo.getContentTypeId());
            setContentInfo(Key.contentInfo, contentInfo);
        }

        @Override
        public Part getPart() {
            return Part.CONTENT;
        }
    }

    /**
     * The contents an action is logged with.
     */
    public static class Contents {
        private final List<ContentInfo<?>> contentInfos = new ArrayList<>();

        public Contents add(ContentInfo<?> contentInfo) {
            contentInfos.add(contentInfo);
            return this;
        }

        public List<ContentInfo<?>> getContentInfos() {
            return Collections.unmodifiableList(contentInfos);
        }

        public boolean isEmpty() {
            return contentInfos.isEmpty();
        }
    }
}
