package com.payu.nfc.enums;

/** Stand-in for PayU's EMV value types. */
public enum DataType { BINARY, BCD, ASCII_STRING, MIXED, DOL, TEMPLATE }
