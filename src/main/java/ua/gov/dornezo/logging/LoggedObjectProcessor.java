package ua.gov.dornezo.logging;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import lombok.SneakyThrows;

import ua.gov.dornezo.logging.utils.DiiaLoggingConstants;
import ua.gov.dornezo.logging.utils.DiiaLoggingJsonUtils;
import ua.gov.dornezo.logging.utils.DiiaLoggingThrowablesUtils;

/**
 * Commons logic that is used by DiiaJsonLayout to prepare logged message objects
 */
public class LoggedObjectProcessor {

  private final ObjectMapper objectMapper;
  /**
   * Integer.MAX_VALUE means no string is cut until setStringMaxLength is called.
   */
  private int stringMaxLength;

  public LoggedObjectProcessor(ObjectMapper objectMapper) {
    this.objectMapper = objectMapper;
    this.stringMaxLength = Integer.MAX_VALUE;
  }

  /**
   * Pre-processes log object so that redacted fields are hidden
   * and limitations on the string lengths are applied
   *
   * @param obj original object
   * @param convertObjToString if true - complex objects are returned as a serialized json string
   * @return pre-processed object
   */
  public Object process(Object obj, boolean convertObjToString) {
    // Numbers and booleans are returned unchanged, with no length limit and no redaction.
    if (obj == null || isNoopObj(obj)) {
      return obj;
    }

    if (obj instanceof String str) {
      return limitString(str);
    }

    // An enum is logged by name(), so an overridden toString is ignored.
    if (obj instanceof Enum<?> en) {
      return en.name();
    }

    if (obj instanceof Throwable thr) {
      return processComplexObject(DiiaLoggingThrowablesUtils.convertThrowable(thr),
          convertObjToString);
    }

    return processComplexObject(obj, convertObjToString);
  }


  private boolean isNoopObj(Object obj) {
    return (obj instanceof Number || obj instanceof Boolean);
  }

  private String limitString(String str) {
    if (str.length() <= stringMaxLength) {
      return str;
    }
    // For example, a limit of 10 and a 25-char string give the first 10 chars plus "...(15 more
    // chars)". The result is longer than the limit.
    int croppedLen = str.length() - stringMaxLength;
    return str.substring(0, stringMaxLength) + "...(" + croppedLen + " more chars)";
  }

  @SneakyThrows
  private Object processComplexObject(Object obj, boolean convertObjToString) {
    // Redaction and limits work on the JSON tree, so nested fields of the object are covered too.
    JsonNode jsonNode = objectMapper.valueToTree(obj);
    DiiaLoggingJsonUtils.visitTextNodes(jsonNode, this::textNodeVisitor);
    if (!convertObjToString) {
      return jsonNode;
    }
    return objectMapper.writeValueAsString(jsonNode);
  }

  /**
   * A redacted field name takes priority over length limiting, and the value is never read.
   */
  private String textNodeVisitor(Map.Entry<String, JsonNode> entry) {
    if (DiiaLoggingConstants.isRedacted(entry.getKey())) {
      return "[Redacted]";
    }
    return limitString(entry.getValue().asText());
  }

  public void setStringMaxLength(int stringMaxLength) {
    this.stringMaxLength = stringMaxLength;
  }

}
