package com.payu.paymentparamhelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for PayU's payment parameters (paymentparamhelper): the setters the UPI parser calls,
 * each storing its value under the lower-cased parameter name, in the order set.
 */
public class PaymentParams {
    /**
     * Unlike PayU's class, which keeps each parameter in its own field with a getter, this stub
     * has only setters and keeps every value in one map that PaymentPostParams reads directly.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    private void put(String key, Object value) {
        if (value != null) values.put(key, value);
        else values.remove(key);
    }

    public void setAdditionalCharges(String value) { put("additionalcharges", value); }
    public void setAddress1(String value) { put("address1", value); }
    public void setAddress2(String value) { put("address2", value); }
    public void setAmount(String value) { put("amount", value); }
    public void setBankCode(String value) { put("bankcode", value); }
    public void setBeneficiaryAccountNumber(String value) { put("beneficiaryaccountnumber", value); }
    public void setCardBin(String value) { put("cardbin", value); }
    public void setCardHash(String value) { put("cardhash", value); }
    public void setCardMask(String value) { put("cardmask", value); }
    public void setCardNumber(String value) { put("cardnumber", value); }
    public void setCardToken(String value) { put("cardtoken", value); }
    public void setCardTokenType(int value) { put("cardtokentype", value); }
    public void setCategory(String value) { put("category", value); }
    public void setCity(String value) { put("city", value); }
    public void setCountry(String value) { put("country", value); }
    public void setCvv(String value) { put("cvv", value); }
    public void setEmail(String value) { put("email", value); }
    public void setExpiryMonth(String value) { put("expirymonth", value); }
    public void setExpiryYear(String value) { put("expiryyear", value); }
    public void setFirstName(String value) { put("firstname", value); }
    public void setFurl(String value) { put("furl", value); }
    public void setHash(String value) { put("hash", value); }
    public void setIfscCode(String value) { put("ifsccode", value); }
    public void setKey(String value) { put("key", value); }
    public void setLastName(String value) { put("lastname", value); }
    public void setLookupId(String value) { put("lookupid", value); }
    public void setNameOnCard(String value) { put("nameoncard", value); }
    public void setNotifyURL(String value) { put("notifyurl", value); }
    public void setOfferKey(String value) { put("offerkey", value); }
    public void setPaymentCode(String value) { put("paymentcode", value); }
    public void setPercentageAdditionalCharges(String value) { put("percentageadditionalcharges", value); }
    public void setPhone(String value) { put("phone", value); }
    public void setProductInfo(String value) { put("productinfo", value); }
    public void setProductsList(java.util.List<Products> value) { put("productslist", value); }
    public void setSaveSodexoCard(int value) { put("savesodexocard", value); }
    public void setSiParams(com.payu.paymentparamhelper.siparams.SIParams value) { put("siparams", value); }
    public void setSkuCartDetails(String value) { put("skucartdetails", value); }
    public void setSodexoSourceId(String value) { put("sodexosourceid", value); }
    public void setSplitPaymentDetails(String value) { put("splitpaymentdetails", value); }
    public void setState(String value) { put("state", value); }
    public void setStoreCard(int value) { put("storecard", value); }
    public void setSubventionAmount(String value) { put("subventionamount", value); }
    public void setSubventionEligibility(String value) { put("subventioneligibility", value); }
    public void setSurl(String value) { put("surl", value); }
    public void setTwidCustomerHash(String value) { put("twidcustomerhash", value); }
    public void setTxnId(String value) { put("txnid", value); }
    public void setUdf1(String value) { put("udf1", value); }
    public void setUdf2(String value) { put("udf2", value); }
    public void setUdf3(String value) { put("udf3", value); }
    public void setUdf4(String value) { put("udf4", value); }
    public void setUdf5(String value) { put("udf5", value); }
    public void setUserCredentials(String value) { put("usercredentials", value); }
    public void setUserToken(String value) { put("usertoken", value); }
    public void setVpa(String value) { put("vpa", value); }
    public void setWalletUrn(String value) { put("walleturn", value); }
    public void setZipCode(String value) { put("zipcode", value); }
}
