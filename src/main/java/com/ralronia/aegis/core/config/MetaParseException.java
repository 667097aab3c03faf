package com.ralronia.aegis.core.config;

/**
 * Meta data that is neither valid JSON nor a valid encoded MetadataTable.
 */
public class MetaParseException extends RuntimeException {
    public MetaParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
