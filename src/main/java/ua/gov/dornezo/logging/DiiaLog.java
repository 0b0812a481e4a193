/*
 * Static helpers that send one SLF4J event at a chosen level, attaching an optional object under
 * the key "log" and an optional header map under the key "headers" as key-value pairs, plus an
 * optional message. Every overload ends in the five-argument log, which builds the event through
 * the fluent builder. The logi, logw, logd and loge groups fix the level to INFO, WARN, DEBUG and
 * ERROR, and the shorter overloads pass null for whatever they omit.
 */
package ua.gov.dornezo.logging;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.event.Level;
import org.slf4j.spi.LoggingEventBuilder;

/**
 * Common simplified logging that attaches the log object and headers as key-value pairs
 */
public final class DiiaLog {

  /**
   * All members are static, so the private constructor stops anyone from creating an instance.
   */
  private DiiaLog() {}

  /**
   * Most optional logging method that is used as the base for all other methods.
   *
   * @param logger given logger
   * @param level given logging level
   * @param log log object if present
   * @param headers headers object if present
   * @param msg formattable string that will be used for message logging
   */
  public static void log(Logger logger, Level level, Object log, Map<String, String> headers, String msg) {
    // The builder comes from atLevel, and SLF4J returns a no-op builder for a disabled level, so
    // the key-value attachments below cost little when the level is off.
    LoggingEventBuilder loggingEventBuilder = logger.atLevel(level);
    // Null parts are skipped rather than attached, so no "log" or "headers" key with a null value
    // is emitted from here.
    if (log != null) {
      loggingEventBuilder.addKeyValue("log", log);
    }
    if (headers != null) {
      loggingEventBuilder.addKeyValue("headers", headers);
    }
    // No arguments go with msg, so any "{}" placeholders stay literal in the output; msg may also
    // be null, and then the JSON layout writes no "msg" field at all.
    loggingEventBuilder.log(msg);
  }

  //global-level logging
  public static void log(Logger logger, Level level, Object log) {
    // The shorter overloads fill every omitted part with null, so logging only an object gives an
    // event with a "log" pair and no message.
    log(logger, level, log, null, null);
  }

  public static void log(Logger logger, Level level, Map<String, String> headers) {
    log(logger, level, null, headers, null);
  }

  /**
   * A String argument resolves to this overload over the Object one because String is more
   * specific, so log(logger, level, "text") logs a message, not a "log" object; a bare null
   * literal does not compile, since the Map and String overloads are equally specific.
   */
  public static void log(Logger logger, Level level, String msg) {
    log(logger, level, null, null, msg);
  }

  public static void log(Logger logger, Level level, Object log, Map<String, String> headers) {
    log(logger, level, log, headers, null);
  }

  public static void log(Logger logger, Level level, Map<String, String> headers, String msg) {
    log(logger, level, null, headers, msg);
  }

  public static void log(Logger logger, Level level, Object log, String msg) {
    log(logger, level, log, null, msg);
  }

  //info logging
  public static void logi(Logger logger, Object log, Map<String, String> headers, String msg) {
    // Same combinations as the generic group with the level fixed to INFO; a plain String again
    // selects the message overload.
    log(logger, Level.INFO, log, headers, msg);
  }

  public static void logi(Logger logger, Object log) {
    log(logger, Level.INFO,log, null, null);
  }

  public static void logi(Logger logger, Map<String, String> headers) {
    log(logger, Level.INFO, null, headers, null);
  }

  public static void logi(Logger logger, String msg) {
    log(logger, Level.INFO, null, null, msg);
  }

  public static void logi(Logger logger, Object log, Map<String, String> headers) {
    log(logger, Level.INFO, log, headers, null);
  }

  public static void logi(Logger logger, Map<String, String> headers, String msg) {
    log(logger, Level.INFO, null, headers, msg);
  }

  public static void logi(Logger logger, Object log, String msg) {
    log(logger, Level.INFO, log, null, msg);
  }

  //warn logging
  public static void logw(Logger logger, Object log, Map<String, String> headers, String msg) {
    // WARN variants, mirroring the INFO group one for one.
    log(logger, Level.WARN, log, headers, msg);
  }

  public static void logw(Logger logger, Object log) {
    log(logger, Level.WARN,log, null, null);
  }

  public static void logw(Logger logger, Map<String, String> headers) {
    log(logger, Level.WARN, null, headers, null);
  }

  public static void logw(Logger logger, String msg) {
    log(logger, Level.WARN, null, null, msg);
  }

  public static void logw(Logger logger, Object log, Map<String, String> headers) {
    log(logger, Level.WARN, log, headers, null);
  }

  public static void logw(Logger logger, Map<String, String> headers, String msg) {
    log(logger, Level.WARN, null, headers, msg);
  }

  public static void logw(Logger logger, Object log, String msg) {
    log(logger, Level.WARN, log, null, msg);
  }

  //debug logging
  public static void logd(Logger logger, Object log, Map<String, String> headers, String msg) {
    // DEBUG variants, mirroring the INFO group one for one.
    log(logger, Level.DEBUG, log, headers, msg);
  }

  public static void logd(Logger logger, Object log) {
    log(logger, Level.DEBUG,log, null, null);
  }

  public static void logd(Logger logger, Map<String, String> headers) {
    log(logger, Level.DEBUG, null, headers, null);
  }

  public static void logd(Logger logger, String msg) {
    log(logger, Level.DEBUG, null, null, msg);
  }

  public static void logd(Logger logger, Object log, Map<String, String> headers) {
    log(logger, Level.DEBUG, log, headers, null);
  }

  public static void logd(Logger logger, Map<String, String> headers, String msg) {
    log(logger, Level.DEBUG, null, headers, msg);
  }

  public static void logd(Logger logger, Object log, String msg) {
    log(logger, Level.DEBUG, log, null, msg);
  }

  //error logging
  public static void loge(Logger logger, Object log, Map<String, String> headers, String msg) {
    // ERROR variants; a Throwable passed here goes in as the "log" object, not as the event's
    // throwable.
    log(logger, Level.ERROR, log, headers, msg);
  }

  public static void loge(Logger logger, Object log) {
    log(logger, Level.ERROR,log, null, null);
  }

  public static void loge(Logger logger, Map<String, String> headers) {
    log(logger, Level.ERROR, null, headers, null);
  }

  public static void loge(Logger logger, String msg) {
    log(logger, Level.ERROR, null, null, msg);
  }

  public static void loge(Logger logger, Object log, Map<String, String> headers) {
    log(logger, Level.ERROR, log, headers, null);
  }

  public static void loge(Logger logger, Map<String, String> headers, String msg) {
    log(logger, Level.ERROR, null, headers, msg);
  }

  public static void loge(Logger logger, Object log, String msg) {
    log(logger, Level.ERROR, log, null, msg);
  }

}
