/*
 * Given to deserializers so they can convert nested elements to a requested type.
 */
package ru.aldanix.qsecuritysystem.libs.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {
    <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
