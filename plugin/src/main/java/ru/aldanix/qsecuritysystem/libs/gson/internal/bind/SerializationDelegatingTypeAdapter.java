/*
 * A TypeAdapter that also exposes the adapter it hands serialization to, so callers can reach that
 * underlying adapter.
 */
package ru.aldanix.qsecuritysystem.libs.gson.internal.bind;

import ru.aldanix.qsecuritysystem.libs.gson.TypeAdapter;

public abstract class SerializationDelegatingTypeAdapter<T> extends TypeAdapter<T> {
    public abstract TypeAdapter<T> getSerializationDelegate();
}
