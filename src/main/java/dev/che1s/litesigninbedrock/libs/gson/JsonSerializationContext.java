/*
 * Contract turning an object into a JSON element, optionally with an explicit source type.
 */
package dev.che1s.litesigninbedrock.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {

  JsonElement serialize(Object src);

  JsonElement serialize(Object src, Type typeOfSrc);
}
