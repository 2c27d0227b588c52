/*
 * Contract mapping a reflected field to the name it is written under.
 */
package dev.che1s.litesigninbedrock.libs.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {

  String translateName(Field f);
}
