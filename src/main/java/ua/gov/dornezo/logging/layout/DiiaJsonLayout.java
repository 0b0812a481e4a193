/*
 * Logback layout that turns each event into one JSON object: level, thread, MDC map, UTC
 * timestamp, an optional throwable, the formatted message, then each key-value pair as a top-level
 * field. Message arguments and pair values both pass through one LoggedObjectProcessor built on
 * this layout's mapper, which redacts configured names and truncates long strings. Arguments
 * become JSON text spliced into the message, while pair values stay nested JSON. The setters take
 * settings from the logback configuration, and hidden names are registered through a static call
 * rather than on this instance.
 */
package ua.gov.dornezo.logging.layout;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.LayoutBase;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.hubspot.jackson.datatype.protobuf.ProtobufModule;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import lombok.SneakyThrows;

import org.slf4j.event.KeyValuePair;
import org.slf4j.helpers.MessageFormatter;

import ua.gov.dornezo.logging.LoggedObjectProcessor;
import ua.gov.dornezo.logging.utils.DiiaLoggingConstants;
import ua.gov.dornezo.logging.utils.DiiaLoggingThrowablesUtils;

/**
 * Custom JSON log layout. Includes simple setters for settings from the logback.xml
 */
public class DiiaJsonLayout extends LayoutBase<ILoggingEvent> {

  private int stringMaxLength;

  private final ObjectMapper objectMapper;

  private final LoggedObjectProcessor loggedObjectProcessor;
  private boolean appendNewLine;

  public DiiaJsonLayout() {
    // The processor shares this mapper, so both use the same settings: null properties are
    // dropped, dates are written as ISO strings, and beans without properties serialize as {}
    // instead of failing.
    var objectMapper = new ObjectMapper();
    objectMapper.registerModule(new JavaTimeModule());
    objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    objectMapper.registerModule(new ProtobufModule());
    objectMapper.enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
    objectMapper.disable(SerializationFeature.FAIL_ON_UNWRAPPED_TYPE_IDENTIFIERS);
    objectMapper.setPropertyNamingStrategy(PropertyNamingStrategies.LOWER_CAMEL_CASE);
    this.objectMapper = objectMapper;
    this.loggedObjectProcessor = new LoggedObjectProcessor(objectMapper);
  }

  @Override
  @SneakyThrows
  public String doLayout(ILoggingEvent event) {
    // ObjectNode keeps insertion order, so the output keys appear in the order they are added
    // below.
    var logEntry = JsonNodeFactory.instance.objectNode();
    // log level
    logEntry.put("level", event.getLevel().toString());
    // thread name
    logEntry.put("thread", event.getThreadName());
    // MDC
    logEntry.set("mdc", objectMapper.valueToTree(event.getMDCPropertyMap()));
    // timestamp
    logEntry.put("timestamp",
        ZonedDateTime.ofInstant(event.getInstant(), ZoneOffset.UTC).toString());
    //throwable (optional)
    if (event.getThrowableProxy() != null) {
      logEntry.set("throwable",
          DiiaLoggingThrowablesUtils.convertThrowableProxy(event.getThrowableProxy()));
    }
    if (event.getMessage() != null) {
      logEntry.put("msg", convertMessage(event.getMessage(), event.getArgumentArray()));
    }
    if (event.getKeyValuePairs() != null) {
      // Pairs are added last, so a pair keyed "level" or "msg" overwrites the value set above.
      addKeyValuePairs(logEntry, event.getKeyValuePairs());
    }
    // appendNewLine defaults to false, which gives no separator between entries unless it is
    // configured.
    return appendNewLine
        ? objectMapper.writeValueAsString(logEntry) + System.lineSeparator()
        : objectMapper.writeValueAsString(logEntry);
  }

  private String convertMessage(String message, Object[] arguments) {
    // With no arguments the message is returned unformatted, so "{}" stays literal.
    if (arguments == null || arguments.length == 0) {
      return message;
    }
    var processedArguments = new Object[arguments.length];
    // true makes complex arguments JSON strings, so "user {}" with a map whose key is redacted
    // becomes user {"password":"[Redacted]"}; numbers and booleans pass unchanged.
    IntStream.range(0, arguments.length).forEach(idx ->
        processedArguments[idx] = loggedObjectProcessor.process(arguments[idx], true));
    return MessageFormatter.arrayFormat(message, processedArguments).getMessage();
  }

  private void addKeyValuePairs(ObjectNode logEntry, List<KeyValuePair> keyValuePairs) {
    if (keyValuePairs.isEmpty()) {
      return;
    }
    for (KeyValuePair pair : keyValuePairs) {
      // false keeps objects as JSON trees, so they nest in the entry instead of being quoted
      // strings.
      var convertedValue = loggedObjectProcessor.process(pair.value, false);
      // A null value is written as an explicit JSON null, so the key is still present.
      if (convertedValue == null) {
        logEntry.set(pair.key, NullNode.instance);
        continue;
      }
      if (convertedValue instanceof JsonNode jsonNode) {
        logEntry.set(pair.key, jsonNode);
        continue;
      }
      // Strings, numbers and booleans are written as JSON text, number or boolean.
      logEntry.set(pair.key, objectMapper.valueToTree(convertedValue));
    }
  }

  public void setStringMaxLength(int stringMaxLength) {
    // The limit lives only in the processor, where the default is Integer.MAX_VALUE; with a limit
    // of 5, "abcdefgh" becomes "abcde...(3 more chars)".
    loggedObjectProcessor.setStringMaxLength(stringMaxLength);
  }

  public void setAppendNewLine(boolean appendNewLine) {
    this.appendNewLine = appendNewLine;
  }

  public void setHiddenProperties(String hiddenProperties) {
    if (hiddenProperties == null || hiddenProperties.isEmpty()) {
      return;
    }
    // The split is on a comma followed by any number of spaces, so "password, token,secret" yields
    // password, token and secret; spaces before a comma stay part of the name.
    DiiaLoggingConstants.addHiddenFields(Arrays.asList(hiddenProperties.split(", *")));
  }
}
