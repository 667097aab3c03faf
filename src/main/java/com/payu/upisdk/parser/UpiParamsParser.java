/*
 * Turns a loosely typed parameter map into a UpiConfig for the UPI payment flow. parseParams first
 * runs ParserValidator over the map. If that passes, it copies required and optional keys into a
 * PaymentParams, including nested maps for udf values, standing instructions, address, SKU details
 * and products. It then hands that object and the payment_mode value to PaymentPostParams. Only
 * when the returned PostData has status "SUCCESS" does it build upiConfig and set success to true;
 * every other outcome leaves success false and puts a message in errorMessage. Callers construct
 * the parser with the map, call parseParams, then read the public fields.
 */
package com.payu.upisdk.parser;

import com.payu.paymentparamhelper.PaymentParams;
import com.payu.paymentparamhelper.PaymentPostParams;
import com.payu.paymentparamhelper.PayuUtils;
import com.payu.paymentparamhelper.PostData;
import com.payu.paymentparamhelper.Products;
import com.payu.paymentparamhelper.siparams.BeneficiaryDetails;
import com.payu.paymentparamhelper.siparams.SIParams;
import com.payu.paymentparamhelper.siparams.SIParamsDetails;
import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType;
import com.payu.paymentparamhelper.siparams.enums.BillingCycle;
import com.payu.paymentparamhelper.siparams.enums.BillingLimit;
import com.payu.paymentparamhelper.siparams.enums.BillingRule;
import com.payu.upisdk.bean.UpiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser class to parse a map of payment parameters into a UpiConfig
 */
public final class UpiParamsParser {
    /**
     * Assigned only on the success path of parseParams, so after a failure it keeps its earlier
     * value, which is null on a fresh instance.
     */
    public UpiConfig upiConfig;
    /**
     * Result flag that callers read after parseParams; it is true only once the post data builder
     * reports "SUCCESS" and upiConfig has been filled.
     */
    public boolean success = false;
    /**
     * Holds the validator message, the standing-instruction error text or the builder result text
     * when parsing fails; it is not cleared on success.
     */
    public String errorMessage = "";
    /**
     * Raw, untyped input shared by every step of parseParams; values are read with get or
     * containsKey and never written back.
     */
    public final HashMap paramMap;

    /**
     * Only stores the map; no reading or validation happens until parseParams is called.
     */
    public UpiParamsParser(HashMap paramMap) {
        this.paramMap = paramMap;
    }

    /**
     * method to parse the parameter map into the UPI configuration
     */
    public final void parseParams() {
        ParserValidator parserValidator;
        // Validation runs before any value is read, so an invalid map returns with just success
        // and errorMessage set and no PaymentParams is built.
        parserValidator = ParserValidator.paymentValidation(paramMap);


        if (!parserValidator.isValid()) {
            success = false;
            errorMessage = parserValidator.getMessage();
        } else {
            // These four values are read up front because the success branch copies them into
            // upiConfig after postData has been replaced by the builder result.
            String packageNameForSpecificApp = PayuUtils.valueOf(paramMap.get("package_name"));
            String paymentType = PayuUtils.valueOf(paramMap.get("payment_mode"));
            String transactionId = PayuUtils.valueOf(paramMap.get("transaction_id"));
            String merchantKey = PayuUtils.valueOf(paramMap.get("key"));


            // These values matter only on the standing-instruction failure path, where the result
            // text is replaced and copied into errorMessage. The builder result below replaces
            // this object on every other path.
            PostData postData = new PostData();
            postData.setCode(5001);
            postData.setStatus("ERROR");
            postData.setResult("MANDATORY_PRAMS_NOT_PASSED");

            // Collects every payment field below; it becomes the input to PaymentPostParams once
            // all optional blocks have run.
            PaymentParams paymentParams = new PaymentParams();
            paymentParams.setKey(PayuUtils.valueOf(paramMap.get("key")));
            paymentParams.setProductInfo(PayuUtils.valueOf(paramMap.get("product_info")));
            paymentParams.setFirstName(PayuUtils.valueOf(paramMap.get("first_name")));
            paymentParams.setEmail(PayuUtils.valueOf(paramMap.get("email")));
            paymentParams.setTxnId(PayuUtils.valueOf(paramMap.get("transaction_id")));
            paymentParams.setAmount(PayuUtils.valueOf(paramMap.get("amount")));
            paymentParams.setSurl(PayuUtils.valueOf(paramMap.get("android_surl")));
            paymentParams.setFurl(PayuUtils.valueOf(paramMap.get("android_furl")));
            // The check is for HashMap, not Map, so another Map type falls to the else branch. In
            // that branch each udf is set to an empty string.
            if (paramMap.get("additional_param") instanceof HashMap) {
                HashMap additionalParams = (HashMap) paramMap.get("additional_param");
                paymentParams.setUdf1(PayuUtils.valueOf(additionalParams.get("udf1")));
                paymentParams.setUdf2(PayuUtils.valueOf(additionalParams.get("udf2")));
                paymentParams.setUdf3(PayuUtils.valueOf(additionalParams.get("udf3")));
                paymentParams.setUdf4(PayuUtils.valueOf(additionalParams.get("udf4")));
                paymentParams.setUdf5(PayuUtils.valueOf(additionalParams.get("udf5")));
            } else {
                paymentParams.setUdf1("");
                paymentParams.setUdf2("");
                paymentParams.setUdf3("");
                paymentParams.setUdf4("");
                paymentParams.setUdf5("");
            }
            paymentParams.setPhone(PayuUtils.valueOf(paramMap.get("phone")));
            // The payment hash comes from the nested "hashes" map under its "payment" entry, not
            // from a top-level key.
            HashMap hashMap = (HashMap) paramMap.get("hashes");
            paymentParams.setHash(PayuUtils.valueOf(hashMap.get("payment")));


            // Each optional field from here on is set only when its key is present, so absent keys
            // leave the PaymentParams defaults untouched; a present key with a null value is still
            // passed through valueOf.
            if (paramMap.containsKey("lookup_id"))
                paymentParams.setLookupId(PayuUtils.valueOf(paramMap.get("lookup_id")));

            if (paramMap.containsKey("card_number"))
                paymentParams.setCardNumber(PayuUtils.valueOf(paramMap.get("card_number")));

            if (paramMap.containsKey("cvv"))
                paymentParams.setCvv(PayuUtils.valueOf((paramMap.get("cvv"))));

            if (paramMap.containsKey("expiry_month"))
                paymentParams.setExpiryMonth(PayuUtils.valueOf(paramMap.get("expiry_month")));

            if (paramMap.containsKey("expiry_year"))
                paymentParams.setExpiryYear(PayuUtils.valueOf(paramMap.get("expiry_year")));

            if (paramMap.containsKey("name_on_card"))
                paymentParams.setNameOnCard(PayuUtils.valueOf(paramMap.get("name_on_card")));

            if (paramMap.containsKey("store_card"))
                paymentParams.setStoreCard(PayuUtils.parseInt(PayuUtils.valueOf(paramMap.get("store_card"))));

            if (paramMap.containsKey("user_credentials"))
                paymentParams.setUserCredentials(PayuUtils.valueOf(paramMap.get("user_credentials")));

            if (paramMap.containsKey("card_token"))
                paymentParams.setCardToken(PayuUtils.valueOf(paramMap.get("card_token")));

            if (paramMap.containsKey("offer_key"))
                paymentParams.setOfferKey((PayuUtils.valueOf(paramMap.get("offer_key"))));

            // Both keys feed setOfferKey, and this check runs second, so when the map holds both
            // "offer_key" and "offerKeys" the "offerKeys" value wins.
            if (paramMap.containsKey("offerKeys"))
                paymentParams.setOfferKey((PayuUtils.valueOf(paramMap.get("offerKeys"))));

            if (paramMap.containsKey("card_bin"))
                paymentParams.setCardBin(PayuUtils.valueOf(paramMap.get("card_bin")));

            if (paramMap.containsKey("subvention_amount"))
                paymentParams.setSubventionAmount(PayuUtils.valueOf(paramMap.get("subvention_amount")));

            if (paramMap.containsKey("notify_url"))
                paymentParams.setNotifyURL(PayuUtils.valueOf(paramMap.get("notify_url")));

            if (paramMap.containsKey("split_Payment_Details"))
                paymentParams.setSplitPaymentDetails(PayuUtils.valueOf(paramMap.get("split_Payment_Details")));

            if (paramMap.containsKey("beneficiary_account_number"))
                paymentParams.setBeneficiaryAccountNumber(PayuUtils.valueOf(paramMap.get("beneficiary_account_number")));

            if (paramMap.containsKey("beneficiary_ifsc"))
                paymentParams.setIfscCode(PayuUtils.valueOf(paramMap.get("beneficiary_ifsc")));

            if (paramMap.containsKey("bank_code"))
                paymentParams.setBankCode(PayuUtils.valueOf(paramMap.get("bank_code")));


            // Any exception while reading the nested standing-instruction maps, such as a
            // ClassCastException on a non-HashMap value or a NullPointerException on a missing
            // "si_details", is caught below and ends parsing with an error.
            if (paramMap.containsKey("si_params")) {
                try {
                    SIParams siParams = new SIParams();
                    HashMap siParamsMap = (HashMap<String, Object>) paramMap.get("si_params");

                    // beneficiary details
                    BeneficiaryDetails beneficiaryDetails = new BeneficiaryDetails();
                    // Beneficiary details are optional: without the nested map, siParams.g is left
                    // unset while the rest of the standing-instruction data is still read.
                    if ((siParamsMap != null) && siParamsMap.containsKey("beneficiary_details")) {
                        HashMap beneficiaryDetailsMap = (HashMap<String, Object>) siParamsMap.get("beneficiary_details");
                        beneficiaryDetails.b = PayuUtils.valueOf(beneficiaryDetailsMap.get("beneficiary_account_number"));
                        beneficiaryDetails.c = PayuUtils.valueOf(beneficiaryDetailsMap.get("beneficiary_ifsc"));
                        beneficiaryDetails.a = PayuUtils.valueOf(beneficiaryDetailsMap.get("beneficiary_name"));
                        // Only a parsed account type of 1 selects CURRENT; for example "1" gives
                        // CURRENT, while "2" or "0" gives SAVINGS.
                        beneficiaryDetails.e = PayuUtils.parseInt(PayuUtils.valueOf(beneficiaryDetailsMap.get("beneficiary_account_type"))) == 1 ?
                                BeneficiaryAccountType.CURRENT : BeneficiaryAccountType.SAVINGS;
                        siParams.g = beneficiaryDetails;
                    }

                    // si params details
                    SIParamsDetails siParamsDetails = new SIParamsDetails();
                    // Unlike the beneficiary block, this lookup is not guarded, so a missing
                    // "si_details" entry makes the next line throw and land in the catch block.
                    HashMap siParamsDetailsMap = (HashMap<String, Object>) siParamsMap.get("si_details");
                    siParamsDetails.c = PayuUtils.valueOf(siParamsDetailsMap.get("billing_amount"));
                    siParamsDetails.d = PayuUtils.valueOf(siParamsDetailsMap.get("billing_currency"));

                    BillingCycle billingCycle = BillingCycle.ONCE;
                    // String.valueOf turns a missing value into the text "null", which matches no
                    // case, so billingCycle stays ONCE; the same happens for lower-case input such
                    // as "monthly", because the match is case-sensitive.
                    switch (String.valueOf(siParamsDetailsMap.get("billing_cycle"))) {
                        case "ADHOC":
                            billingCycle = BillingCycle.ADHOC;
                            break;
                        case "DAILY":
                            billingCycle = BillingCycle.DAILY;
                            break;
                        case "WEEKLY":
                            billingCycle = BillingCycle.WEEKLY;
                            break;
                        case "MONTHLY":
                            billingCycle = BillingCycle.MONTHLY;
                            break;
                        case "YEARLY":
                            billingCycle = BillingCycle.YEARLY;
                            break;
                    }
                    siParamsDetails.a = billingCycle;

                    siParamsDetails.l = PayuUtils.valueOf(siParamsDetailsMap.get("billing_date"));
                    siParamsDetails.b = PayuUtils.parseInt(PayuUtils.valueOf(siParamsDetailsMap.get("billing_interval")));
                    String billingLimit = String.valueOf(siParamsDetailsMap.get("billing_limit"));
                    // With no matching case, for example "after" or a missing key,
                    // siParamsDetails.j is left unassigned rather than given a default.
                    switch (billingLimit) {
                        case "BEFORE":
                            siParamsDetails.j = BillingLimit.BEFORE;
                            break;
                        case "AFTER":
                            siParamsDetails.j = BillingLimit.AFTER;
                            break;
                    }
                    // When this check passes, only the exact text "MAX" selects MAX; "max",
                    // "EXACT" or any other value selects EXACT.
                    if (PayuUtils.valueOf(String.valueOf(siParamsDetailsMap.get("billing_rule"))) != null) {
                        siParamsDetails.k = String.valueOf(siParamsDetailsMap.get("billing_rule")).equals("MAX") ? BillingRule.MAX : BillingRule.EXACT;
                    }
                    siParamsDetails.f = PayuUtils.valueOf(siParamsDetailsMap.get("payment_end_date"));
                    siParamsDetails.e = PayuUtils.valueOf(siParamsDetailsMap.get("payment_start_date"));


                    // Remarks are copied only when the key exists, so an absent key leaves
                    // siParamsDetails.g at its default.
                    if (siParamsDetailsMap.containsKey("remarks"))
                        siParamsDetails.g = PayuUtils.valueOf(siParamsDetailsMap.get("remarks"));

                    siParams.d = siParamsDetails;

                    siParams.e = PayuUtils.valueOf(siParamsMap.get("cc_card_type"));
                    siParams.f = PayuUtils.valueOf(siParamsMap.get("cc_category"));
                    // Boolean.parseBoolean returns true only for "true" in any letter case; "yes",
                    // "1" or a missing value all give false.
                    siParams.c = Boolean.parseBoolean(PayuUtils.valueOf(siParamsMap.get("is_free_trial")));
                    siParams.b = PayuUtils.valueOf(siParamsMap.get("si"));

                    // The standing-instruction object is attached only after every nested read has
                    // succeeded, so a failure part way through never leaves partial SI data on
                    // paymentParams.
                    paymentParams.setSiParams(siParams);
                } catch (Exception e) {
                    // The result text of the preset error PostData is replaced, then copied into
                    // errorMessage, giving callers a fixed message for any standing-instruction
                    // failure.
                    postData.setResult("Invalid standing instructions details");
                    // invalid standing instructions end parsing with the error post data
                    success = false;
                    errorMessage = postData.getResult();
                    // Returning here skips the builder call and the upiConfig setup, so success
                    // stays false and upiConfig keeps its prior value.
                    return;
                }
            }

            if (paramMap.containsKey("save_sodexo_card"))
                paymentParams.setSaveSodexoCard(PayuUtils.parseInt(PayuUtils.valueOf(paramMap.get("save_sodexo_card"))));
            if (paramMap.containsKey("card_token_type"))
                paymentParams.setCardTokenType(PayuUtils.parseInt(PayuUtils.valueOf(paramMap.get("card_token_type"))));
            if (paramMap.containsKey("subvention_eligibility"))
                paymentParams.setSubventionEligibility(PayuUtils.valueOf(paramMap.get("subvention_eligibility")));
            if (paramMap.containsKey("twid_customer_hash"))
                paymentParams.setTwidCustomerHash(PayuUtils.valueOf(paramMap.get("twid_customer_hash")));
            if (paramMap.containsKey("sodexo_source_id"))
                paymentParams.setSodexoSourceId(PayuUtils.valueOf(paramMap.get("sodexo_source_id")));
            if (paramMap.containsKey("walletUrn"))
                paymentParams.setWalletUrn(PayuUtils.valueOf(paramMap.get("walletUrn")));
            if (paramMap.containsKey("category"))
                paymentParams.setCategory(PayuUtils.valueOf(paramMap.get("category")));
            if (paramMap.containsKey("userToken"))
                paymentParams.setUserToken(PayuUtils.valueOf(paramMap.get("userToken")));
            if (paramMap.containsKey("vpa"))
                paymentParams.setVpa(PayuUtils.valueOf(paramMap.get("vpa")));
            if (paramMap.containsKey("payment_code"))
                paymentParams.setPaymentCode(PayuUtils.valueOf(paramMap.get("payment_code")));
            if (paramMap.containsKey("card_hash"))
                paymentParams.setCardHash(PayuUtils.valueOf(paramMap.get("card_hash")));
            if (paramMap.containsKey("card_mask"))
                paymentParams.setCardMask(PayuUtils.valueOf(paramMap.get("card_mask")));
            // The camelCase key takes precedence; the snake_case key is consulted only when the
            // camelCase one is absent, and the same pattern repeats for the percentage charges
            // below.
            if (paramMap.containsKey("additionalCharges"))
                paymentParams.setAdditionalCharges(PayuUtils.valueOf(paramMap.get("additionalCharges")));
            else if (paramMap.containsKey("additional_charges"))
                paymentParams.setAdditionalCharges(PayuUtils.valueOf(paramMap.get("additional_charges")));
            if (paramMap.containsKey("percentageAdditionalCharges"))
                paymentParams.setPercentageAdditionalCharges(PayuUtils.valueOf(paramMap.get("percentageAdditionalCharges")));
            else if (paramMap.containsKey("percentage_additional_charges"))
                paymentParams.setPercentageAdditionalCharges(PayuUtils.valueOf(paramMap.get("percentage_additional_charges")));


            Object addressObject = paramMap.get("address");
            // Address fields are copied only when "address" holds a Map; any other value or a
            // missing key leaves all seven address fields unset.
            if (addressObject instanceof Map) {
                Map<String, Object> addressMap = (Map<String, Object>) addressObject;
                paymentParams.setLastName(PayuUtils.valueOf(addressMap.get("lastname")));
                paymentParams.setAddress1(PayuUtils.valueOf(addressMap.get("address1")));
                paymentParams.setAddress2(PayuUtils.valueOf(addressMap.get("address2")));
                paymentParams.setCity(PayuUtils.valueOf(addressMap.get("city")));
                paymentParams.setState(PayuUtils.valueOf(addressMap.get("state")));
                paymentParams.setCountry(PayuUtils.valueOf(addressMap.get("country")));
                paymentParams.setZipCode(PayuUtils.valueOf(addressMap.get("zipcode")));
            }


            Object skuDetailsObject = paramMap.get("skuDetails");
            // A Map is serialized to JSON and a String is used as it is; a null JSON result or an
            // empty string leaves the SKU cart details unset, and any other type is ignored.
            if (skuDetailsObject instanceof Map) {
                String json = PayuUtils.hashMapToJson((Map<String, Object>) skuDetailsObject);
                if (json != null)
                    paymentParams.setSkuCartDetails(json);
            } else if (skuDetailsObject instanceof String) {
                String json = (String) skuDetailsObject;
                if (!json.isEmpty())
                    paymentParams.setSkuCartDetails(json);
            }


            Object productsObject = paramMap.get("products");
            // Entries that are not Maps are skipped without error, so a list of ["x", {type: ...}]
            // yields one product.
            if (productsObject instanceof List) {
                List<Object> products = (List<Object>) productsObject;
                ArrayList<Products> productsList = new ArrayList<>();
                for (Object obj : products) {
                    if (obj instanceof Map) {
                        Map<String, Object> productMap = (Map<String, Object>) obj;
                        Products product = new Products();
                        product.i = PayuUtils.valueOf(productMap.get("type"));
                        product.c = PayuUtils.valueOf(productMap.get("amount"));
                        product.g = PayuUtils.valueOf(productMap.get("receipt"));
                        product.k = PayuUtils.valueOf(productMap.get("mf_member_id"));
                        product.h = PayuUtils.valueOf(productMap.get("mf_user_id"));
                        product.e = PayuUtils.valueOf(productMap.get("mf_partner"));
                        product.a = PayuUtils.valueOf(productMap.get("mf_investment_type"));
                        product.b = PayuUtils.valueOf(productMap.get("mf_amc_code"));
                        product.j = PayuUtils.valueOf(productMap.get("plan"));
                        product.f = PayuUtils.valueOf(productMap.get("folio"));
                        product.l = PayuUtils.valueOf(productMap.get("option"));
                        product.d = PayuUtils.valueOf(productMap.get("scheme"));
                        productsList.add(product);
                    }
                }
                // An input list with no Map entries produces an empty list, which is not set, so
                // products stay at their default instead of becoming an empty list.
                if (!productsList.isEmpty())
                    paymentParams.setProductsList(productsList);
            }


            // The payment_mode value read at the start chooses how PaymentPostParams builds the
            // post data; the PostData it returns replaces the preset error object.
            PaymentPostParams paymentPostParams = new PaymentPostParams(paymentParams, paymentType);
            postData = paymentPostParams.getPaymentPostParams();

            // Any status other than exactly "SUCCESS" sends control to the else branch, where the
            // builder's result text becomes errorMessage.
            if (postData.getStatus().equals("SUCCESS")) {


                // A new UpiConfig is created on each successful parse, so a later call never
                // changes a config that callers already obtained from an earlier call.
                upiConfig = new UpiConfig();
                // The result of a successful PostData carries the built post data, which is stored
                // for the UPI flow together with the identifiers read at the start of parseParams.
                upiConfig.setPayuPostData(postData.getResult());
                upiConfig.setPaymentType(paymentType);
                upiConfig.setTransactionID(transactionId);
                upiConfig.setMerchantKey(merchantKey);
                upiConfig.setPackageNameForSpecificApp(packageNameForSpecificApp);


                int disableIntentSeamlessFailure = PayuUtils.parseInt(PayuUtils.valueOf(paramMap.get("disable_intent_seamless_failure")));
                upiConfig.setDisableIntentSeamlessFailure(disableIntentSeamlessFailure);

                int merchantResponseTimeout = PayuUtils.parseInt(PayuUtils.valueOf(paramMap.get("merchant_response_timeout")));
                upiConfig.setMerchantResponseTimeout(merchantResponseTimeout);

                // String.valueOf maps a missing key to "null", and parseBoolean("null") is false,
                // so the PhonePe user cache stays disabled unless the value is "true".
                boolean phonePeUserCacheEnabled = Boolean.parseBoolean(String.valueOf(paramMap.get("phone_pe_user_cache_enabled")));
                upiConfig.setPhonePeUserCacheEnabled(phonePeUserCacheEnabled);


                //setting post url
                upiConfig.setPostUrl(PayuUtils.valueOf(paramMap.get("post_url")));

                //setting web service url
                upiConfig.setWebServiceUrl(PayuUtils.valueOf(paramMap.get("web_service_url")));

                //setting production or test env
                if (paramMap.containsKey("isProduction"))
                    upiConfig.setProduction(Boolean.parseBoolean(PayuUtils.valueOf(paramMap.get("isProduction"))));
                else if (paramMap.containsKey("environment"))
                    upiConfig.setProduction(Boolean.parseBoolean(PayuUtils.valueOf(paramMap.get("environment"))));

                // Set last, after every config field has been assigned, so success being true
                // means upiConfig is fully populated.
                success = true;
            } else {
                success = false;
                // errorMessage takes the builder's own result text here, unlike the fixed text
                // used for standing-instruction failures.
                errorMessage = postData.getResult();
            }
        }
    }
}
