/*
 * Turns a Throwable into a filled ExceptionInfo record. parse can first walk to the deepest cause,
 * then picks the first stack frame whose class belongs to the app's package, falling back to the
 * top frame. fillExceptionInfo then writes the class name, printed stack trace, message, file,
 * line, thread flag and label. The same exceptionInfo instance is filled and returned on every
 * call, so a later parse overwrites the fields of an earlier result.
 */
package com.draratro.csx.bda.actionlog.format.parser;

import android.content.Context;

import com.draratro.csx.bda.actionlog.format.CSXActionLog.ExceptionInfo;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;
import com.draratro.csx.bda.actionlog.internal.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionParser<T extends ExceptionInfo> {

    private final T exceptionInfo;

    private final String packageName;

    public ExceptionParser(final Context context) {
        // The unchecked cast lets the one-argument constructor supply a plain ExceptionInfo; when
        // T is a subclass, callers need the two-argument constructor to get an instance of that
        // subclass.
        this(context, (T) new ExceptionInfo());
    }

    public ExceptionParser(final Context context, final T exceptionInfo) {
        // Fails early on a null context before the next line dereferences it; the returned
        // application context is discarded here.
        CheckUtils.checkNotNull(context, "context").getApplicationContext();
        packageName = context.getApplicationContext().getPackageName();
        this.exceptionInfo = exceptionInfo;
    }

    /**
     * Recurses through getCause until a throwable has no cause, e.g. A caused by B caused by C
     * returns C; with the flag false or a null throwable the input is returned unchanged.
     */
    protected Throwable unwrapCause(final Throwable throwable, final boolean unwrapCauseEnabled) {
        if (unwrapCauseEnabled && throwable != null && throwable.getCause() != null) {
            return unwrapCause(throwable.getCause(), unwrapCauseEnabled);
        }
        return throwable;
    }

    protected StackTraceElement findAppStackElement(final Throwable t) {
        if (t != null) {
            final StackTraceElement[] stackTrace = t.getStackTrace();
            if (stackTrace.length != 0) {
                for (StackTraceElement s : stackTrace) {
                    // A prefix match on the app package name, so frames from framework or library
                    // classes are passed over in favor of the app's own code.
                    if (s != null && s.getClassName().startsWith(packageName)) {
                        return s;
                    }
                }
                // No frame matched the app package, so the top frame stands in.
                return stackTrace[0];
            }
        }
        // Null for a null throwable or an empty stack trace; fillExceptionInfo then keeps
        // "<unknown>" as file name and a null line number.
        return null;
    }

    public T parse(final Throwable throwable, final boolean workerThread, final String customLabel, final String message,
            final boolean unwrapCauseEnabled) {
        final Throwable unwrapped = unwrapCause(throwable, unwrapCauseEnabled);
        return fillExceptionInfo(unwrapped, findAppStackElement(unwrapped), workerThread, customLabel, message);
    }

    protected T fillExceptionInfo(final Throwable throwable, final StackTraceElement stackTraceElementOrNull,
            final boolean workerThread, final String customLabel, final String message)
    {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        final String clazz = throwable.getClass().getName();
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        final String stackTrace = stringWriter.toString();
        // A non-empty caller message wins; otherwise the throwable's localized message is used,
        // and that may itself be null.
        String errorMessage = message;
        if (StringUtils.isEmpty(errorMessage)) {
            errorMessage = throwable.getLocalizedMessage();
        }
        String fileNameOrNull = "<unknown>";
        Integer lineNumberOrNull = null;
        if (stackTraceElementOrNull != null) {
            // getFileName may return null even when a frame exists, so the stored file name can be
            // null despite the "<unknown>" default.
            fileNameOrNull = stackTraceElementOrNull.getFileName();
            lineNumberOrNull = stackTraceElementOrNull.getLineNumber();
        }

        exceptionInfo.setWorkerThread(workerThread);
        exceptionInfo.setExceptionClass(clazz);
        exceptionInfo.setFileName(fileNameOrNull);
        exceptionInfo.setLineNumber(lineNumberOrNull);
        exceptionInfo.setCustomLabel(customLabel);
        exceptionInfo.setStackTrace(stackTrace);
        exceptionInfo.setMessage(errorMessage);

        return exceptionInfo;
    }

}
