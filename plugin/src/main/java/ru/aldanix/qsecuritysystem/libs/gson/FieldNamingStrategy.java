/*
 * Maps a reflected Java field to the JSON member name used for it.
 */
package ru.aldanix.qsecuritysystem.libs.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
    String translateName(Field f);
}
