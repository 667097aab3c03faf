/*
 * Declares an empty package-private abstract class with no fields or methods.
 */
package com.ralronia.aegis.core.util;

abstract class Base {
}
