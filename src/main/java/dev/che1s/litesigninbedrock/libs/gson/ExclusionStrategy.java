/*
 * Callback contract deciding whether a given field or a whole class is skipped.
 */
package dev.che1s.litesigninbedrock.libs.gson;

public interface ExclusionStrategy {

  boolean shouldSkipField(FieldAttributes f);

  boolean shouldSkipClass(Class<?> clazz);
}
