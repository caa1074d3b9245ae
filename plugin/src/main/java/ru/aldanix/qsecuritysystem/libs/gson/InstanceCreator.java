/*
 * Supplies a new instance of the given type when one must be built.
 */
package ru.aldanix.qsecuritysystem.libs.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
    T createInstance(Type type);
}
