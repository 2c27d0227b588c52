/*
 * Holds the library version string as a constant; the private constructor prevents instantiation.
 */
package dev.che1s.litesigninbedrock.libs.gson.internal;

public final class GsonBuildConfig {
    public static final String VERSION = "2.10.1";

    private GsonBuildConfig() {}
}
