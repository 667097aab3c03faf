/*
 * Declares an empty abstract base type with no members of its own.
 */
package com.ralronia.aegis.core.device;

public abstract class DeviceCheck {
}
