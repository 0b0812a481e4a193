/*
 * Checks LoggedObjectProcessor.process: strings are cut to the maximum with a count of dropped
 * characters, enums become their name, numbers and booleans come back unchanged, and other objects
 * become a redacted JSON tree, or that tree's text when the flag is true.
 */
package ua.gov.dornezo.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ua.gov.dornezo.logging.utils.DiiaLoggingConstants;

class LoggedObjectProcessorTest {

  enum Color {
    RED;

    /**
     * toString differs from the name, showing that enums are written by name.
     */
    @Override
    public String toString() {
      return "red";
    }
  }

  @Test
  void processLimitsRedactsAndKeepsPlainValues() {
    var processor = new LoggedObjectProcessor(new ObjectMapper());
    processor.setStringMaxLength(3);
    // The hidden set is static, so pin stays registered afterwards.
    DiiaLoggingConstants.addHiddenFields(List.of("pin"));
    Integer number = 42;
    var object = Map.of("items", List.of("abcdef"), "pin", "1234");

    assertEquals("abc...(3 more chars)", processor.process("abcdef", false));
    assertEquals("RED", processor.process(Color.RED, false));
    assertSame(number, processor.process(number, true));
    assertEquals(true, processor.process(true, false));
    var tree = (JsonNode) processor.process(object, false);
    assertEquals("abc...(3 more chars)", tree.get("items").get(0).asText());
    assertEquals("[Redacted]", tree.get("pin").asText());
    assertEquals(tree.toString(), processor.process(object, true));
  }
}
