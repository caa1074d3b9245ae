/*
 * Lets callers decide, per field and per class, what gets skipped during conversion.
 */
package ru.aldanix.qsecuritysystem.libs.gson;

public interface ExclusionStrategy {
    boolean shouldSkipField(FieldAttributes f);
    boolean shouldSkipClass(Class<?> clazz);
}
