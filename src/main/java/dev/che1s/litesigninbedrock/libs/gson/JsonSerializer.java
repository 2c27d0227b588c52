/*
 * Contract turning a T into a JSON element, given its declared type and a context.
 */
package dev.che1s.litesigninbedrock.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {

  JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
