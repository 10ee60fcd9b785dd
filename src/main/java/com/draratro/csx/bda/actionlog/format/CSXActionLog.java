/*
 * Defines the shared actions and the exception content of the action log. Each action subclass
 * only fixes its type id. ExceptionInfo declares its field keys and a static restriction table
 * that is built once and handed to every instance through the base constructor. It has one setter
 * per key, which forwards to the base's typed setter and returns an ExceptionInfo, so calls can be
 * chained.
 */
package com.draratro.csx.bda.actionlog.format;

/**
 * The actions and contents every service logs the same way. Their type ids are those of the
 * action log format (bda.format.actionlog.ActionTypeId and ContentTypeId).
 */
public final class CSXActionLog {

    private CSXActionLog() {
    }

    /**
     * The application was launched.
     */
    public static class Launch extends ActionLog.Action<Launch> {
        @Override
        public int getActionTypeId() {
            return 43;
        }
    }

    /**
     * The application was terminated.
     */
    public static class Terminate extends ActionLog.Action<Terminate> {
        @Override
        public int getActionTypeId() {
            return 1011;
        }
    }

    /**
     * A screen was viewed.
     */
    public static class ScreenView extends ActionLog.Action<ScreenView> {
        @Override
        public int getActionTypeId() {
            return 1005;
        }
    }

    /**
     * An exception the application met: where it was thrown, its class, message and stack trace.
     */
    public static class ExceptionInfo extends ActionLog.ContentInfo<ExceptionInfo> {
        /**
         * The constant names are the field names in the log, because getKeyName returns name().
         * Renaming a constant changes the key that is written.
         */
        private enum Key implements CSXActionLogField.Key {
            workerThread,
            exceptionClass,
            fileName,
            lineNumber,
            customLabel,
            stackTrace,
            message;

            @Override
            public String getKeyName() {
                return name();
            }
        }

        /**
         * Built once and shared by every ExceptionInfo. Only exceptionClass is required, with 1 to
         * 256 characters. lineNumber must lie in 0..Integer.MAX_VALUE, stackTrace may hold up to
         * 65536 characters and message up to 4096, and no string has a pattern. The restriction
         * table keeps this array's order, not the order of the Key constants.
         */
        private static final CSXActionLogField.Restriction[] restrictions = {
                new CSXActionLogField.RestrictionInteger(Key.lineNumber, false, 0, Integer.MAX_VALUE),
                new CSXActionLogField.RestrictionString(Key.exceptionClass, true, null, 1, 256),
                new CSXActionLogField.RestrictionString(Key.fileName, false, null, 0, 256),
                new CSXActionLogField.RestrictionString(Key.customLabel, false, null, 0, 256),
                new CSXActionLogField.RestrictionString(Key.stackTrace, false, null, 0, 65536),
                new CSXActionLogField.RestrictionString(Key.message, false, null, 0, 4096),
                new WorkerThreadRestriction(),
        };

        /**
         * CSXActionLogField offers no boolean restriction subclass. This one calls the protected
         * constructor with BOOLEAN and not required, and leaves length, range and count at their
         * defaults.
         */
        private static final class WorkerThreadRestriction extends CSXActionLogField.Restriction {
            WorkerThreadRestriction() {
                super(Key.workerThread, Type.BOOLEAN, false);
            }
        }

        public ExceptionInfo() {
            super(restrictions);
        }

        @Override
        public int getContentTypeId() {
            return 1007;
        }

        /**
         * Each setter hands the value, null included, to the base setter under its key and returns
         * the ExceptionInfo it gets back. Any checking against the restriction table is left to
         * that base setter.
         */
        public ExceptionInfo setWorkerThread(Boolean value) {
            return setBoolean(Key.workerThread, value);
        }

        public ExceptionInfo setExceptionClass(String value) {
            return setString(Key.exceptionClass, value);
        }

        public ExceptionInfo setFileName(String value) {
            return setString(Key.fileName, value);
        }

        public ExceptionInfo setLineNumber(Integer value) {
            return setInteger(Key.lineNumber, value);
        }

        public ExceptionInfo setCustomLabel(String value) {
            return setString(Key.customLabel, value);
        }

        public ExceptionInfo setStackTrace(String value) {
            return setString(Key.stackTrace, value);
        }

        public ExceptionInfo setMessage(String value) {
            return setString(Key.message, value);
        }
    }
}
