/*
 * Contract reading the next value from a JsonReader and returning it as whichever Number type it
 * chooses.
 */
package dev.che1s.litesigninbedrock.libs.gson;

import dev.che1s.litesigninbedrock.libs.gson.stream.JsonReader;

import java.io.IOException;

public interface ToNumberStrategy {

  Number readNumber(JsonReader in) throws IOException;
}
