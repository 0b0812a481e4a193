/*
 * Builds an Account record and emits three events through DiiaLog: info with the record and a
 * header map, debug, and error with an exception that has a cause, so one run shows object,
 * header, level and exception output.
 */
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ua.gov.dornezo.logging.DiiaLog;

/**
 * Logs through DiiaLog into DiiaJsonLayout, set by example/logback.xml.
 */
public class Example {

  record Account(String login, String password, String note) {}

  public static void main(String[] args) {
    Logger logger = LoggerFactory.getLogger(Example.class);
    var account = new Account("olena", "s3cret", "a note longer than twenty characters");
    DiiaLog.logi(logger, account, Map.of("traceId", "42", "token", "abc"), "account created");
    DiiaLog.logd(logger, "dropped: the root level is INFO");
    DiiaLog.loge(logger, new IllegalStateException("failed", new RuntimeException("cause")),
        "request failed");
  }
}
