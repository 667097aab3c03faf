/*
 * Declares no methods, so implementing it adds only a type and no behaviour to provide.
 */
package com.ralronia.aegis.player.internal.util;

public interface AutoResumeCallback {}
