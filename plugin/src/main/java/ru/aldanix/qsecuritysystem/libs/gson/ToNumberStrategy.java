/*
 * Decides which Number type is produced when a JSON number is read.
 */
package ru.aldanix.qsecuritysystem.libs.gson;

import java.io.IOException;

import ru.aldanix.qsecuritysystem.libs.gson.stream.JsonReader;

public interface ToNumberStrategy {
    Number readNumber(JsonReader in) throws IOException;
}
