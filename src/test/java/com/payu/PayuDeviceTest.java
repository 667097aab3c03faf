/*
 * Robolectric tests for PayU device-side jobs, each run against a fresh PayuServerStandIn:
 * downloading and caching the smart-card list, TLV lookup and status-word checks on a card answer,
 * status polling by the OTP-assist foreground service, loading logos by image type, masking
 * sensitive JSON fields, and formatting card-number and expiry fields. Asynchronous results are
 * waited for either with PayuTestSupport.await, which also drains the main looper, or with a
 * latch. Tests that read static state (PayUNFC.smartCardListStatus, TxnStatusState.INSTANCE, the
 * OtpAssistHolder callback) set it themselves first.
 */
package com.payu;

import static com.payu.PayuTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PictureDrawable;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.payu.assetprovider.enums.DrawableType;
import com.payu.assetprovider.model.ImageDetails;
import com.payu.assetprovider.task.UrlImageLoadTask;
import com.payu.nfc.PayUNFC;
import com.payu.nfc.enums.StatusWord;
import com.payu.nfc.iso7816emv.TagRegistry;
import com.payu.nfc.tasks.SmartCardListTask;
import com.payu.nfc.utils.SharedCache;
import com.payu.nfc.utils.StatusWords;
import com.payu.nfc.utils.TlvUtils;
import com.payu.otpassist.CheckTxnStatusForegroundService;
import com.payu.otpassist.OtpAssistHolder;
import com.payu.otpassist.apis.TxnStatusState;
import com.payu.otpassist.listeners.PayUOtpAssistCallback;
import com.payu.standin.PayuServerStandIn;
import com.payu.ui.R;
import com.payu.ui.model.utils.SensitiveMasker;
import com.payu.ui.view.CardInputFormatter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The PayU NFC, OTP-assist, logo and card-input jobs, with the stand-in PayU server. */
@RunWith(RobolectricTestRunner.class)
public class PayuDeviceTest {
    /**
     * A new server is created for each test, so requestCount() only counts requests from the
     * current test.
     */
    private PayuServerStandIn server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new PayuServerStandIn();
    }

    @After
    public void stopServer() throws Exception {
        // @After runs even when a test fails, so the server is always closed before the next test
        // creates its own.
        server.close();
    }

    @Test
    public void smartCardListIsDownloadedOnceAndCached() throws Exception {
        // The task reports its result by setting this static field, so it is cleared first;
        // otherwise await could see a result left over from an earlier run.
        PayUNFC.smartCardListStatus = null;
        // The anonymous listener overrides nothing, so the test sees the outcome only through
        // smartCardListStatus and SharedCache.
        new SmartCardListTask(context, new PayUNFC.NfcListener() {}).execute(server.url("/smartcard_list.txt"));
        await(() -> PayUNFC.smartCardListStatus != null);
        assertEquals(PayUNFC.ListStatus.SUCCESS, PayUNFC.smartCardListStatus);
        assertTrue(SharedCache.cache.get("3B8F").contains("Visa credit card (Example Bank)"));

        // This is a second run with the status cleared again; because the server still counts only
        // one request, the list must have come from the cache.
        PayUNFC.smartCardListStatus = null;
        new SmartCardListTask(context, new PayUNFC.NfcListener() {}).execute(server.url("/smartcard_list.txt"));
        await(() -> PayUNFC.smartCardListStatus != null);
        assertEquals(1, server.requestCount());
    }

    @Test
    public void emvTlvValuesAndStatusWordsAreRead() {
        byte[] pan = {0x41, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11};
        // 0x6F with length 0x10 (16) wraps 0x84 with length 2 and 0xA5 with length 0x0A (10); the
        // 0xA5 template holds 0x5A with length 8 and the PAN. The trailing 0x90 0x00 is the status
        // word, so finding the PAN means looking inside nested templates.
        byte[] answer = {0x6F, 0x10, (byte) 0x84, 0x02, (byte) 0xA0, 0x00, (byte) 0xA5, 0x0A, 0x5A, 0x08,
                0x41, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, (byte) 0x90, 0x00};
        assertArrayEquals(pan, TlvUtils.findValue(answer, TagRegistry.PAN));
        // A tag that is missing from the answer gives null, not an empty array.
        assertNull(TlvUtils.findValue(answer, TagRegistry.TRACK_2));
        // A data byte in front of 90 00 still counts as success, so the check is made on the
        // trailing status bytes.
        assertTrue(StatusWords.isSuccess(new byte[]{0x01, (byte) 0x90, 0x00}));
        assertTrue(StatusWords.matchesAny(new byte[]{0x61, 0x10}, StatusWord.SW_61));
        assertFalse(StatusWords.isSuccess(new byte[]{0x6A, (byte) 0x82}));
    }

    @Test
    public void otpAssistPollsUntilThePaymentIsReportedAndStopEndsIt() throws Exception {
        // Success or failure releases this latch, but onError does not, so an error shows up only
        // as the 15-second await timing out.
        CountDownLatch reported = new CountDownLatch(1);
        AtomicReference<String> failure = new AtomicReference<>();
        OtpAssistHolder.setCallback(new PayUOtpAssistCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
            }

            @Override
            public void onPaymentSuccess(String merchantResponse, String payuResponse) {
                reported.countDown();
            }

            @Override
            public void onPaymentFailure(String merchantResponse, String payuResponse) {
                failure.set(payuResponse);
                reported.countDown();
            }
        });
        // The service polls for the transaction id held in the TxnStatusState singleton, so the id
        // must be set before the start command.
        TxnStatusState.INSTANCE.setTxnId("T1");
        Intent start = new Intent(context, CheckTxnStatusForegroundService.class).setAction("com.payu.otpassist.START_API_CALL");
        // create() followed by startCommand(0, 1) runs onCreate and then onStartCommand with flags
        // 0 and start id 1.
        ServiceController<CheckTxnStatusForegroundService> service =
                Robolectric.buildService(CheckTxnStatusForegroundService.class, start).create().startCommand(0, 1);
        assertTrue(reported.await(15, TimeUnit.SECONDS));
        assertTrue(failure.get().contains("\"status\":\"failure\""));
        // Once a final result has been reported, the timer held in TxnStatusState is cleared.
        assertNull(TxnStatusState.INSTANCE.getTimer());

        // The service is restarted with id 2 and then stopped with id 3; after STOP_SERVICE there
        // is no timer left.
        service.withIntent(start).startCommand(0, 2);
        service.withIntent(new Intent(start).setAction("com.payu.otpassist.STOP_SERVICE")).startCommand(0, 3);
        assertNull(TxnStatusState.INSTANCE.getTimer());
    }

    @Test
    public void logosLoadAsSvgPictureOrBitmap() {
        // execute runs synchronously and returns the ImageDetails; the svg response becomes a
        // PictureDrawable and the png response a Bitmap.
        ImageDetails svg = new UrlImageLoadTask().execute(server.url("/logo.svg"));
        assertEquals(DrawableType.PictureDrawable, svg.getDrawableType());
        assertTrue(svg.getImage() instanceof PictureDrawable);
        ImageDetails png = new UrlImageLoadTask().execute(server.url("/logo.png"));
        assertEquals(DrawableType.Bitmap, png.getDrawableType());
        assertTrue(png.getImage() instanceof Bitmap);
    }

    @Test
    public void sensitiveFieldsAreMaskedAndCardInputFormatted() {
        // Only the last two digits of card_number are kept, with 14 stars for a 16-digit number;
        // amount is left as it is.
        assertEquals("{\"card_number\":\"**************11\",\"amount\":\"10\"}",
                SensitiveMasker.INSTANCE.maskSensitiveData("{\"card_number\":\"4111111111111111\",\"amount\":\"10\"}"));

        AtomicReference<String> reported = new AtomicReference<>();
        EditText number = new EditText(context);
        // The id is set before the formatter is attached; the two fields below end up formatted
        // differently (groups of four, then month/year).
        number.setId(R.id.et_add_card);
        number.addTextChangedListener(new CardInputFormatter(number, 5, ' ', (id, value) -> reported.set(value)));
        // 16 digits become four groups of four joined by three spaces, 19 characters in all, and
        // the callback receives that same text.
        number.setText("4111111111111111");
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        assertEquals("4111 1111 1111 1111", reported.get());
        number.setSelection(number.length());
        // A space typed after a complete number is removed, so the text does not change.
        number.append(" ");
        assertEquals("4111 1111 1111 1111", number.getText().toString());

        EditText expiry = new EditText(context);
        expiry.setId(R.id.etExpiry);
        expiry.addTextChangedListener(new CardInputFormatter(expiry, 5, '/', (id, value) -> reported.set(value)));
        // "123" becomes "12/3", with the slash placed after the first two digits.
        expiry.setText("123");
        assertEquals("12/3", expiry.getText().toString());
        expiry.setText("");
        // After the field is cleared, "00" is rejected and the field stays empty.
        expiry.setText("00");
        assertEquals("", expiry.getText().toString());
        expiry.setText("12");
        // A slash typed right after "12" is kept only once.
        expiry.append("/");
        assertEquals("12/", expiry.getText().toString());
    }
}
