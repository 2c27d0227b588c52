/*
 * Contract with a single no-argument method returning a T.
 */
package dev.che1s.litesigninbedrock.libs.gson.internal;

public interface ObjectConstructor<T> {

  T construct();
}
