/*
 * Keeps one process-wide, thread-safe set of names whose values get redacted; names can be added
 * but never removed, so every caller sees all names registered so far.
 */
package ua.gov.dornezo.logging.utils;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Field names whose values are hidden in logged objects, set from the logback.xml
 */
public final class DiiaLoggingConstants {

  private static final Set<String> HIDDEN_FIELDS = ConcurrentHashMap.newKeySet();

  /**
   * Static helpers only, so the class is never instantiated.
   */
  private DiiaLoggingConstants() {}

  /**
   * Adds field names whose values are written as redacted.
   *
   * @param hiddenFields field names to hide
   */
  public static void addHiddenFields(Collection<String> hiddenFields) {
    HIDDEN_FIELDS.addAll(hiddenFields);
  }

  /**
   * Checks whether the value of a field must be hidden.
   *
   * @param fieldName field name, may be null
   * @return true when the name is one of the hidden fields
   */
  public static boolean isRedacted(String fieldName) {
    // The null check is required: the set is backed by ConcurrentHashMap, whose lookups throw on
    // null keys.
    return fieldName != null && HIDDEN_FIELDS.contains(fieldName);
  }

}
