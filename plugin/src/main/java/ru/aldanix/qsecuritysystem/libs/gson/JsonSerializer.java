/*
 * Custom conversion of T into a JSON element, with a context for nested values.
 */
package ru.aldanix.qsecuritysystem.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
