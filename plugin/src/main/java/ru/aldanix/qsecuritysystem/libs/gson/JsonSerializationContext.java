/*
 * Given to serializers so they can turn nested objects into JSON elements.
 */
package ru.aldanix.qsecuritysystem.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {
    JsonElement serialize(Object src);
    JsonElement serialize(Object src, Type typeOfSrc);
}
