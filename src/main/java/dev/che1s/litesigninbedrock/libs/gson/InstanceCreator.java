/*
 * Contract producing a new instance for the requested reflected type.
 */
package dev.che1s.litesigninbedrock.libs.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {

  T createInstance(Type type);
}
