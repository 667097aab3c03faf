package com.payu.india.Model.fetchConvenienceFee;

import java.util.HashMap;

/** Stand-in for PayU's convenience-fee answer: the fee of each payment mode. */
public class FetchConvFeeResponse {
    public HashMap<String, FetchConvFeeCombinations> convFeeCombinations = new HashMap<>();
}
