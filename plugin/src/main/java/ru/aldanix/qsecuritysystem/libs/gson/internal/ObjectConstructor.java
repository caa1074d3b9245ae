/*
 * Produces a new object of type T, taking no arguments, for binding code to fill.
 */
package ru.aldanix.qsecuritysystem.libs.gson.internal;

public interface ObjectConstructor<T> {
    T construct();
}
