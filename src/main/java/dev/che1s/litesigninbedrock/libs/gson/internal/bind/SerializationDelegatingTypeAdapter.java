/*
 * Abstract TypeAdapter that also exposes another TypeAdapter for the same T, used as its
 * serialization delegate.
 */
package dev.che1s.litesigninbedrock.libs.gson.internal.bind;

import dev.che1s.litesigninbedrock.libs.gson.TypeAdapter;

public abstract class SerializationDelegatingTypeAdapter<T> extends TypeAdapter<T> {
    public abstract TypeAdapter<T> getSerializationDelegate();
}
