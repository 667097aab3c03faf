/*
 * Mutable holder of a validity flag and an error message only; they default to false and null.
 */
package com.payu.custombrowser.parser;

public class ParsedStatus {
    public boolean isValid;
    public String errorMessage;
}
