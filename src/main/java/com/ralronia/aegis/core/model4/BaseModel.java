/*
 * Declares an empty base class that can be instantiated and has no fields or methods.
 */
package com.ralronia.aegis.core.model4;

public class BaseModel {
}
