/*
 * Runs PayU API tasks under Robolectric against a PayuServerStandIn created before each test and
 * closed after it. The answers arrive through callbacks, so each test captures them in an
 * AtomicReference and polls with await until the reference is set before asserting. Request bodies
 * go in through the singleton V2ApiHelper's postData map, keyed by API name. Each put replaces the
 * body left there by an earlier call.
 */
package com.payu;

import static com.payu.PayuTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.payu.checkoutpro.models.ApiResponseHandler;
import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.binBaseDetails.BinBaseDetailsResponse;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeResponse;
import com.payu.india.Payu.V2ApiHelper;
import com.payu.india.Tasks.ApiTask;
import com.payu.india.Tasks.BinBaseDetailsTask;
import com.payu.india.Tasks.FetchConvFeeTask;
import com.payu.olamoney.OlaMoney;
import com.payu.olamoney.utils.PayUOlaMoneyParams;
import com.payu.standin.PayuServerStandIn;
import com.payu.upisdk.parser.UpiParamsParser;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PayU API jobs against the stand-in PayU server. */
@RunWith(RobolectricTestRunner.class)
public class PayuApiTest {
    /**
     * Created and closed around every test, so each test gets its own server.
     */
    private PayuServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new PayuServerStandIn();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private static ApiResponse<BinBaseDetailsResponse> binDetails(String body) throws InterruptedException {
        // postData lives on the singleton, so this put is what replaces the binBaseDetails body
        // before the task runs.
        V2ApiHelper.getInstance().postData.put("binBaseDetails", body);
        AtomicReference<ApiResponse<BinBaseDetailsResponse>> result = new AtomicReference<>();
        new BinBaseDetailsTask(result::set).execute(new PayuConfig());
        // Waits until the callback has stored a response, because reading it earlier would give
        // null.
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void binDetailsGiveTheCardNetworkOrTheMissingParameterCode() throws Exception {
        ApiResponse<BinBaseDetailsResponse> found = binDetails("{\"cardNumber\":\"4111111111111111\"}");
        // Code 0 is the success case, and 4111111111111111 is a well-known Visa test number,
        // reported as VISA.
        assertEquals(0, found.postData.getCode());
        assertEquals("VISA", ((BinBaseDetailsResponse) found.payload).cardInformation.cardType);

        ApiResponse<BinBaseDetailsResponse> missing = binDetails("{}");
        // An empty body gets code 5050 and a message naming the missing field.
        assertEquals(5050, missing.postData.getCode());
        assertEquals("cardNumber is missing", missing.postData.getResult());
    }

    @Test
    public void convenienceFeeKeepsTheServersAnswer() throws Exception {
        AtomicReference<ApiResponse<FetchConvFeeResponse>> fee = new AtomicReference<>();
        V2ApiHelper.getInstance().postData.put("fetchConvFee", "{\"amount\":\"100\"}");
        new FetchConvFeeTask(fee::set).execute(new PayuConfig());
        await(() -> fee.get() != null);
        // The fee for CC comes back as the string "0.00", not a number.
        assertEquals("0.00", ((FetchConvFeeResponse) fee.get().payload).convFeeCombinations.get("CC").convenienceFee);

        // A new reference for the second call, so the first answer cannot satisfy the second
        // await.
        AtomicReference<ApiResponse<FetchConvFeeResponse>> missing = new AtomicReference<>();
        V2ApiHelper.getInstance().postData.put("fetchConvFee", "{}");
        new FetchConvFeeTask(missing::set).execute(new PayuConfig());
        await(() -> missing.get() != null);
        assertEquals("ERROR", missing.get().postData.getStatus());
        assertEquals("amount is missing", missing.get().postData.getResult());
    }

    @Test
    public void v2ApiCallReportsSuccessOrError() throws Exception {
        AtomicReference<ApiResponse<JSONObject>> result = new AtomicReference<>();
        ApiResponseHandler handler = new ApiResponseHandler() {
            @Override
            public void onV2ApiResponse(ApiResponse<JSONObject> response) {
                result.set(response);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("key", "merchant");
        new ApiTask(handler, params, "validateVpa").execute(new PayuConfig());
        await(() -> result.get() != null);
        assertEquals("SUCCESS", result.get().postData.getStatus());

        // Cleared so the await below waits for the new response instead of returning on the old
        // one.
        result.set(null);
        new ApiTask(handler, new HashMap<>(), "validateVpa").execute(new PayuConfig());
        await(() -> result.get() != null);
        // An empty parameter map, unlike the one with key set, gets code 5052.
        assertEquals(5052, result.get().postData.getCode());
    }

    @Test
    public void olaMoneyEligibilityFailsWithoutParamsAndWhenNotAvailable() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Integer> code = new AtomicReference<>();
        PayUOlaMoneyParams params = new PayUOlaMoneyParams();
        new OlaMoney().checkForPaymentAvailability(activity, (c, message) -> code.set(c), params);
        // No await here: with empty params, code 100 is already set when the call returns.
        assertEquals(Integer.valueOf(100), code.get());

        // Cleared so the await below only returns on the second call's answer.
        code.set(null);
        params.setAmount("10.00");
        params.setFirstName("Asha");
        params.setTxnId("T1");
        params.setMobile("9999999999");
        params.setHash("h");
        params.setMerchantKey("merchant");
        new OlaMoney().checkForPaymentAvailability(activity, (c, message) -> code.set(c), params);
        await(() -> code.get() != null);
        // With every parameter set, the answer arrives later as 101, the not-available case.
        assertEquals(Integer.valueOf(101), code.get());
    }

    @Test
    public void upiParamsBecomeAConfigOrAnErrorMessage() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("key", "merchant");
        map.put("transaction_id", "T1");
        map.put("amount", "10.00");
        map.put("product_info", "plan");
        map.put("first_name", "Asha");
        map.put("email", "a@example.com");
        map.put("android_surl", "https://merchant.example/ok");
        map.put("android_furl", "https://merchant.example/fail");
        map.put("payment_mode", "INTENT");
        HashMap<String, String> hashes = new HashMap<>();
        hashes.put("payment", "h");
        map.put("hashes", hashes);
        UpiParamsParser parser = new UpiParamsParser(map);
        parser.parseParams();
        assertTrue(parser.success);
        // payuPostData carries transaction_id under the name txnid.
        assertTrue(parser.upiConfig.payuPostData.contains("txnid=T1"));
        assertEquals("INTENT", parser.upiConfig.paymentType);

        // Removing only key from the same map ties the failure to that one field.
        map.remove("key");
        UpiParamsParser invalid = new UpiParamsParser(map);
        invalid.parseParams();
        assertFalse(invalid.success);
        assertEquals("key is missing", invalid.errorMessage);
    }
}
