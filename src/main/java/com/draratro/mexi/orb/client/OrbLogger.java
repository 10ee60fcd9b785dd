/*
 * Provides static logging helpers that check the enabled flag and a non-null sink, join the URI,
 * message and detail into one string, and forward it to the sink. The verbose methods also need
 * verboseEnabled. The sink starts as OrbLogSystemPrint and can be replaced with setSink. Logging
 * is off until setEnabled(true) is called.
 */
package com.draratro.mexi.orb.client;

import java.net.URI;

public final class OrbLogger {

  private static OrbDebugLogInterface sink = new OrbLogSystemPrint();
  static boolean enabled = false;
  static boolean verboseEnabled = false;

  public interface OrbDebugLogInterface {
    void logDebug(String tag, String msg);
    void logError(String tag, String msg);
    void logUriException(String tag, URI uri, Throwable cause);
    void logException(String tag, Throwable cause);
    void logWarning(String tag, String msg);
    void logVerbose(String tag, String msg);
  }

  /**
   * Parts are joined with " - ". The separator before the message is written even without a URI,
   * so (null, "Closed", "42") gives " - Closed - 42". With a URI u it gives "u - Closed - 42".
   */
  private static String formatMessage(URI uri, String msg, String detail) {
    StringBuilder builder = new StringBuilder();

    if (uri != null) {
      builder.append(uri);
    }

    builder.append(" - ");
    builder.append(msg);

    if (detail != null) {
      builder.append(" - ");
      builder.append(detail);
    }

    return builder.toString();
  }

  static void debug(String tag, URI uri, String msg) {
    if (enabled && sink != null) {
      sink.logDebug(tag, formatMessage(uri, msg, null));
    }
  }

  static void debugDetailAt(String tag, URI uri, String msg, String detail) {
    if (enabled && sink != null) {
      sink.logDebug(tag, formatMessage(uri, msg, detail));
    }
  }

  static void error(String tag, String msg) {
    if (enabled && sink != null) {
      sink.logError(tag, formatMessage(null, msg, null));
    }
  }

  static void errorAt(String tag, URI uri, String msg) {
    if (enabled && sink != null) {
      sink.logError(tag, formatMessage(uri, msg, null));
    }
  }

  /**
   * Verbose output needs both flags, matching the checks in the verbose methods.
   */
  static boolean isVerboseEnabled() {
    return enabled && verboseEnabled;
  }

  public static void setEnabled(boolean enables) {
    enabled = enables;
  }

  /**
   * Passing null silences every method, because each one checks sink != null before it writes.
   */
  public static void setSink(OrbDebugLogInterface backend) {
    sink = backend;
  }


  public static void setVerboseEnabled(boolean verboseEnabled) {
    OrbLogger.verboseEnabled = verboseEnabled;
  }


  /**
   * Throwables go to the sink as they are, without formatMessage.
   */
  static void exception(String tag, Throwable cause) {
    if (enabled && sink != null) {
      sink.logException(tag, cause);
    }
  }

  static void exceptionAt(String tag, URI uri, Throwable cause) {
    if (enabled && sink != null) {
      sink.logUriException(tag, uri, cause);
    }
  }

  static void verboseDetail(String tag, String msg, String detail) {
    if (verboseEnabled && enabled && sink != null) {
      sink.logVerbose(tag, formatMessage(null, msg, detail));
    }
  }

  static void verboseAt(String tag, URI uri, String msg) {
    if (verboseEnabled && enabled && sink != null) {
      sink.logVerbose(tag, formatMessage(uri, msg, null));
    }
  }


  static void verboseDetailAt(String tag, URI uri, String msg, String detail) {
    if (verboseEnabled && enabled && sink != null) {
      sink.logVerbose(tag, formatMessage(uri, msg, detail));
    }
  }


  static void warning(String tag, String msg) {
    if (enabled && sink != null) {
      sink.logWarning(tag, formatMessage(null, msg, null));
    }
  }

  static void warningDetail(String tag, String msg, String detail) {
    if (enabled && sink != null) {
      sink.logWarning(tag, formatMessage(null, msg, detail));
    }
  }

  static void warningAt(String tag, URI uri, String msg) {
    if (enabled && sink != null) {
      sink.logWarning(tag, formatMessage(uri, msg, null));
    }
  }

  static void warningDetailAt(String tag, URI uri, String msg, String detail) {
    if (enabled && sink != null) {
      sink.logWarning(tag, formatMessage(uri, msg, detail));
    }
  }
}
