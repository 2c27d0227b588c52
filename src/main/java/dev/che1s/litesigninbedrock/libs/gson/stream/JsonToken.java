/*
 * Kinds of token a JSON stream reader can report, including the end of the document.
 */
package dev.che1s.litesigninbedrock.libs.gson.stream;

public enum JsonToken {
  BEGIN_ARRAY,

  END_ARRAY,

  BEGIN_OBJECT,

  END_OBJECT,

  NAME,

  STRING,

  NUMBER,

  BOOLEAN,

  NULL,

  END_DOCUMENT
}
