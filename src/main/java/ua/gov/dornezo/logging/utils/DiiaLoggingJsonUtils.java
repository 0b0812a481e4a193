/*
 * Walks a Jackson tree depth-first and rewrites each text value in place with what a caller's
 * function returns, giving it the nearest enclosing field name so the decision can depend on the
 * field. Objects and arrays are descended into; numbers, booleans and nulls are left as they are.
 */
package ua.gov.dornezo.logging.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.AbstractMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Helpers that work on the JSON tree of logged objects
 */
public final class DiiaLoggingJsonUtils {

  /**
   * Static helpers only, so the class is never instantiated.
   */
  private DiiaLoggingJsonUtils() {}

  /**
   * Replaces in place every text value of the tree, at any depth, with what the visitor returns.
   *
   * @param node root of the tree
   * @param visitor takes the field name (the array's field name for array items, null at the
   *     root) with its text node and returns the new text
   */
  public static void visitTextNodes(JsonNode node, Function<Map.Entry<String, JsonNode>, String> visitor) {
    // Starts with a null name, so text items of a top-level array reach the visitor with a null
    // key.
    visitTextNodes(node, null, visitor);
  }

  private static void visitTextNodes(JsonNode node, String fieldName,
      Function<Map.Entry<String, JsonNode>, String> visitor) {
    if (node.isObject()) {
      for (Map.Entry<String, JsonNode> entry : node.properties()) {
        if (entry.getValue().isTextual()) {
          entry.setValue(TextNode.valueOf(visitor.apply(entry)));
        } else {
          visitTextNodes(entry.getValue(), entry.getKey(), visitor);
        }
      }
    } else if (node instanceof ArrayNode array) {
      for (int idx = 0; idx < array.size(); idx++) {
        JsonNode item = array.get(idx);
        if (item.isTextual()) {
          // Array items have no name of their own: {"tags":["a","b"]} calls the visitor twice,
          // each with key tags.
          array.set(idx, visitor.apply(new AbstractMap.SimpleEntry<>(fieldName, item)));
        } else {
          visitTextNodes(item, fieldName, visitor);
        }
      }
    }
  }

}
