package com.payu.india.Model;

import java.util.HashMap;

/** Stand-in for PayU's request config: environment (0 production, 2 sandbox) and extra headers. */
public class PayuConfig {
    public int environment;
    public HashMap<String, String> headers = new HashMap<>();
}
