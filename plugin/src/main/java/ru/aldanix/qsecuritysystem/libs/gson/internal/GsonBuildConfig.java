/*
 * Holds the library version string as a constant; the class cannot be instantiated.
 */
package ru.aldanix.qsecuritysystem.libs.gson.internal;

public final class GsonBuildConfig {
    public static final String VERSION = "2.10.1";
    
    private GsonBuildConfig() {}
}
