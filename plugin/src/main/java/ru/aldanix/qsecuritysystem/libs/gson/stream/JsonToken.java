/*
 * Lists each kind of token a JSON stream can yield, from array and object brackets to the end of
 * the document.
 */
package ru.aldanix.qsecuritysystem.libs.gson.stream;

public enum JsonToken {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT
}
