/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.ralronia.aegis.core.session;

public abstract class SessionBase {


}
