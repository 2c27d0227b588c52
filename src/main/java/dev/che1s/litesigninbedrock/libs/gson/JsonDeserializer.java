/*
 * Contract converting a JSON element to a T, with a context for nested values, possibly throwing
 * JsonParseException.
 */
package dev.che1s.litesigninbedrock.libs.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {

  T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
          throws JsonParseException;
}
