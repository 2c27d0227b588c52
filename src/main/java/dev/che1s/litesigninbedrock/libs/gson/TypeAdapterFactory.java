/*
 * Contract building a TypeAdapter for a requested TypeToken, given the Gson instance.
 */
package dev.che1s.litesigninbedrock.libs.gson;

import dev.che1s.litesigninbedrock.libs.gson.reflect.TypeToken;

public interface TypeAdapterFactory {

  <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
