/*
 * Static hook for an implementation that turns a pending object member name in a JsonReader into a
 * value; INSTANCE stays null until code assigns it.
 */
package ru.aldanix.qsecuritysystem.libs.gson.internal;

import java.io.IOException;

import ru.aldanix.qsecuritysystem.libs.gson.stream.JsonReader;

public abstract class JsonReaderInternalAccess {
    public static JsonReaderInternalAccess INSTANCE;
    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
