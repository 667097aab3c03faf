/*
 * An empty public class that declares no fields or methods.
 */
package com.ralronia.aegis.core.errors;

public class Marker {
}
