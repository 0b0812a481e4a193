/*
 * Turns an exception chain into nested JSON objects holding class name, message, each stack frame
 * as its toString text, and the cause under cause. A plain Throwable is first wrapped in Logback's
 * ThrowableProxy so both entry points share one converter.
 */
package ua.gov.dornezo.logging.utils;

import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.StackTraceElementProxy;
import ch.qos.logback.classic.spi.ThrowableProxy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Converts exceptions into JSON objects with className, message, stackTrace and cause
 */
public final class DiiaLoggingThrowablesUtils {

  /**
   * Static helpers only, so the class is never instantiated.
   */
  private DiiaLoggingThrowablesUtils() {}

  /**
   * Converts an exception, with its causes, into a JSON object.
   *
   * @param throwable given exception
   * @return JSON object of the exception
   */
  public static JsonNode convertThrowable(Throwable throwable) {
    return convertThrowableProxy(new ThrowableProxy(throwable));
  }

  /**
   * Converts a logging event's exception, with its causes, into a JSON object.
   *
   * @param throwableProxy given exception proxy
   * @return JSON object of the exception
   */
  public static JsonNode convertThrowableProxy(IThrowableProxy throwableProxy) {
    ObjectNode node = JsonNodeFactory.instance.objectNode();
    node.put("className", throwableProxy.getClassName());
    // A null message is written as JSON null, not omitted.
    node.put("message", throwableProxy.getMessage());
    var stackTrace = node.putArray("stackTrace");
    // Frames keep the throwable's own order, the frame where it was created first.
    for (StackTraceElementProxy frame : throwableProxy.getStackTraceElementProxyArray()) {
      stackTrace.add(frame.getStackTraceElement().toString());
    }
    // Recursion stops at the first proxy without a cause, so the deepest object has no cause key;
    // suppressed exceptions are never written.
    if (throwableProxy.getCause() != null) {
      node.set("cause", convertThrowableProxy(throwableProxy.getCause()));
    }
    return node;
  }

}
