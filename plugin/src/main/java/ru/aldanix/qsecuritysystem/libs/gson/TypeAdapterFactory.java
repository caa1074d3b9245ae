/*
 * Builds a TypeAdapter for a requested type, or returns null for types it does not handle.
 */
package ru.aldanix.qsecuritysystem.libs.gson;

import ru.aldanix.qsecuritysystem.libs.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
