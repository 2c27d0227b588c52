/*
 * Abstract hook, reached through the public static mutable INSTANCE field, for turning a reader's
 * pending property name into a value token.
 */
package dev.che1s.litesigninbedrock.libs.gson.internal;

import dev.che1s.litesigninbedrock.libs.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
