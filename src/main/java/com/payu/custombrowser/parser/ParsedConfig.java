/*
 * Mutable holder of a validity flag, an error message and a config object.
 */
package com.payu.custombrowser.parser;

import com.payu.custombrowser.bean.CustomBrowserConfig;

public class ParsedConfig {

    public boolean isValid;
    public String errorMessage;
    public CustomBrowserConfig config;
}
