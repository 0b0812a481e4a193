/*
 * Runs DiiaJsonLayout end to end: each test logs through a real Logback logger whose appender
 * writes JSON lines into a byte buffer, then entries() parses each line back into a tree for
 * assertions. The tests cover level filtering, redaction of configured names at any depth, cutting
 * strings at ten characters, exception objects with causes, and numbers and booleans kept as JSON
 * scalars.
 */
package ua.gov.dornezo.logging.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.util.LogbackMDCAdapter;
import ch.qos.logback.core.OutputStreamAppender;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ua.gov.dornezo.logging.DiiaLog;

class DiiaJsonLayoutTest {

  record Account(String login, String password, Map<String, Object> details) {}

  /**
   * JUnit creates a new test instance per method, so each test starts with an empty buffer.
   */
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private DiiaJsonLayout layout;
  private Logger logger;

  @BeforeEach
  void setUp() {
    var context = new LoggerContext();
    context.setMDCAdapter(new LogbackMDCAdapter());
    layout = new DiiaJsonLayout();
    layout.setContext(context);
    layout.setStringMaxLength(10);
    // entries() splits the buffer on the platform line separator, so every event must end with a
    // newline that matches it.
    layout.setAppendNewLine(true);
    // The space before token is tolerated: the redaction asserts show token still matches.
    layout.setHiddenProperties("password, token");
    layout.start();
    var encoder = new LayoutWrappingEncoder<ILoggingEvent>();
    encoder.setContext(context);
    encoder.setLayout(layout);
    encoder.start();
    var appender = new OutputStreamAppender<ILoggingEvent>();
    appender.setContext(context);
    appender.setEncoder(encoder);
    appender.setOutputStream(out);
    appender.start();
    logger = context.getLogger("test");
    // INFO makes logd calls write nothing, which the first test counts on.
    logger.setLevel(Level.INFO);
    logger.addAppender(appender);
  }

  @SneakyThrows
  private List<JsonNode> entries() {
    var mapper = new ObjectMapper();
    var entries = new ArrayList<JsonNode>();
    for (String line : out.toString(StandardCharsets.UTF_8).split(System.lineSeparator())) {
      entries.add(mapper.readTree(line));
    }
    return entries;
  }

  @Test
  void logsObjectHeadersAndMessageAtTheLevelAsked() {
    DiiaLog.logi(logger, new Account("olena", null, Map.of()), Map.of("traceId", "t1"), "created");
    DiiaLog.logd(logger, "disabled level");
    // Headers without a log object: the entry must have no log key at all.
    DiiaLog.logw(logger, Map.of("traceId", "t2"), "no log object");

    var entries = entries();
    assertEquals(2, entries.size());
    assertEquals("INFO", entries.get(0).get("level").asText());
    assertEquals("created", entries.get(0).get("msg").asText());
    assertEquals("olena", entries.get(0).get("log").get("login").asText());
    assertEquals("t1", entries.get(0).get("headers").get("traceId").asText());
    assertEquals("WARN", entries.get(1).get("level").asText());
    assertFalse(entries.get(1).has("log"));

    // Built by hand and laid out directly, bypassing the appender, to check the timestamp text:
    // epoch millisecond 0 must come out in UTC with no seconds part.
    var queued = new LoggingEvent(null, logger, Level.INFO, "queued", null, null);
    queued.setTimeStamp(0);
    assertTrue(layout.doLayout(queued).contains("\"timestamp\":\"1970-01-01T00:00Z\""));
  }

  @Test
  void hiddenPropertiesAreRedactedAtAnyDepth() {
    // Null and empty input must leave the names from setUp in place, as the password and token
    // asserts below show.
    layout.setHiddenProperties(null);
    layout.setHiddenProperties("");
    var account = new Account("olena", "p1", Map.of("nested", Map.of("password", "p2")));
    // The empty-string header key is kept, so the empty setting did not add an empty name to the
    // hidden set.
    DiiaLog.logi(logger, account, Map.of("token", "t", "", "kept"));
    // Arguments of a plain Logback call are serialized to JSON, redacted and put into msg.
    logger.info("arg {}", Map.of("token", "t"));

    var entries = entries();
    var log = entries.get(0).get("log");
    assertEquals("olena", log.get("login").asText());
    assertEquals("[Redacted]", log.get("password").asText());
    assertEquals("[Redacted]", log.get("details").get("nested").get("password").asText());
    assertEquals("[Redacted]", entries.get(0).get("headers").get("token").asText());
    assertEquals("kept", entries.get(0).get("headers").get("").asText());
    assertEquals("arg {\"token\":\"[Redacted]\"}", entries.get(1).get("msg").asText());
  }

  @Test
  void stringsLongerThanStringMaxLengthAreCut() {
    var details = Map.<String, Object>of("notes", List.of("abcdefghijklmnop", "short"));
    // With a limit of 10: the 11-char login keeps 10 and reports 1 more, the 16-char note 6 more,
    // the 12-char header 2 more; short stays whole.
    DiiaLog.logi(logger, new Account("abcdefghijk", null, details), Map.of("h", "abcdefghijkl"));
    // Message arguments are cut too, including a string inside a list, which is written as JSON
    // array text.
    logger.info("args {} {}", "abcdefghijklm", List.of("abcdefghijklm"));

    var entries = entries();
    var log = entries.get(0).get("log");
    assertEquals("abcdefghij...(1 more chars)", log.get("login").asText());
    assertEquals("abcdefghij...(6 more chars)", log.get("details").get("notes").get(0).asText());
    assertEquals("short", log.get("details").get("notes").get(1).asText());
    assertEquals("abcdefghij...(2 more chars)", entries.get(0).get("headers").get("h").asText());
    assertEquals("args abcdefghij...(3 more chars) [\"abcdefghij...(3 more chars)\"]",
        entries.get(1).get("msg").asText());
  }

  @Test
  void exceptionsAreWrittenWithTheirCause() {
    var exception = new IllegalStateException("outer", new IOException("inner"));
    logger.error("failed", exception);
    // Here the exception is the log object, so it appears under log with its string fields cut
    // like any other.
    DiiaLog.loge(logger, exception, "failed");

    var entries = entries();
    var throwable = entries.get(0).get("throwable");
    assertEquals(IllegalStateException.class.getName(), throwable.get("className").asText());
    assertEquals("outer", throwable.get("message").asText());
    assertTrue(throwable.get("stackTrace").get(0).asText().contains("exceptionsAreWritten"));
    assertEquals("inner", throwable.get("cause").get("message").asText());
    assertFalse(throwable.get("cause").has("cause"));
    var log = entries.get(1).get("log");
    // java.lang.IllegalStateException has 31 chars: 10 kept, 21 reported.
    assertEquals("java.lang....(21 more chars)", log.get("className").asText());
    assertEquals("inner", log.get("cause").get("message").asText());
  }

  @Test
  void numbersAndBooleansAreWrittenAsJsonValues() {
    DiiaLog.logi(logger, 42);
    DiiaLog.logw(logger, (Object) true, "flag");

    var entries = entries();
    assertEquals(42, entries.get(0).get("log").intValue());
    assertTrue(entries.get(1).get("log").isBoolean());
    assertTrue(entries.get(1).get("log").booleanValue());
  }
}
