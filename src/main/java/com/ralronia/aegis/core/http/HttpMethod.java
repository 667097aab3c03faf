/*
 * The five HTTP request methods, as enum constants.
 */
package com.ralronia.aegis.core.http;

public enum HttpMethod {
    GET, POST, PUT, PATCH, DELETE
}
