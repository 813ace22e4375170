/*
 * Routes SDK log messages to MLog at info, warn and error level. The tag argument is never passed
 * on. Because isEnabled returns true, the guard checks never skip a message. Each level method
 * calls withCallerLocation with enable set to false, so messages go out without a location prefix.
 */
package com.priravex.sdk.android.abtest.log;

import com.quick.qt.commonsdk.statistics.common.MLog;

public class ABTestLog {

    public static boolean isEnabled() {
        return true;
    }

    public static void info(String tag, String message) {
        if (!isEnabled()) {
            return;
        }

        String log = withCallerLocation(message, false);
        MLog.i(log);
    }

    public static void warn(String tag, String message) {
        if (!isEnabled()) {
            return;
        }

        String log = withCallerLocation(message, false);
        MLog.w(log);
    }

    public static void error(String tag, String message) {
        if (!isEnabled()) {
            return;
        }
        String log = withCallerLocation(message, false);
        MLog.e(log);
    }

    /**
     * Produces "error code: <message> , message: <formatted>" and logs it at info level. When args
     * are given, message also serves as the format string. For example, message "%d failed" with
     * args 3 gives "error code: %d failed , message: 3 failed". A bad format string throws, and
     * the exception goes to logException.
     */
    public static void errorWithArgs(String tag, String message, Object... args) {
        try {
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("error code: ");
            stringBuilder.append(message);
            stringBuilder.append(" , ");
            stringBuilder.append("message: ");

            if (args != null && args.length > 0) {
                String format = String.format(message, args);
                stringBuilder.append(format);
            } else {
                stringBuilder.append(message);
            }
            MLog.i(stringBuilder.toString());
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void logException(Exception e) {
        if (!isEnabled()) {
            return;
        }
        MLog.e(e.toString());
    }

    /**
     * With enable set to true, this reads element 2 of a fresh stack trace: element 0 is this
     * method, element 1 is the log method, and element 2 is that method's caller. The result looks
     * like "<Foo.java:bar:42> text". An exception thrown while reading the trace returns the plain
     * text.
     */
    public static String withCallerLocation(String text, boolean enable) {
        if (!enable) {
            return text;
        }

        StringBuffer buffer = null;
        try {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();

            if (stackTraceElements.length >= 3) {
                String fileName = stackTraceElements[2].getFileName();
                String methodName = stackTraceElements[2].getMethodName();
                int lineNumber = stackTraceElements[2].getLineNumber();

                buffer = new StringBuffer();
                buffer.append("<");
                buffer.append(fileName);
                buffer.append(":");
                buffer.append(methodName);
                buffer.append(":");
                buffer.append(lineNumber);
                buffer.append("> ");
                buffer.append(text);
            }
        } catch (Throwable e) {
            return text;
        }
        return buffer.toString();
    }
}
