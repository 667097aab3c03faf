/*
 * Downloads a smart card list text file once into app-private storage on a background thread, then
 * parses it on the main thread into SharedCache. doInBackground returns the stored file if it
 * already exists, otherwise streams the URL given as the first parameter into it and deletes a
 * partial file on cancellation or error. The base task delivers that file or null to
 * onPostExecute, which sets PayUNFC.smartCardListStatus. It then maps each normalized header line
 * to the tab-indented lines beneath it.
 */
package com.payu.nfc.tasks

import android.content.Context
import com.payu.nfc.PayUNFC
import com.payu.nfc.PayUNFC.NfcListener
import com.payu.nfc.tasks.base.BaseAsyncTask
import com.payu.nfc.utils.NfcLogs
import com.payu.nfc.utils.SharedCache
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The URL arrives as the String parameter and the result is the saved File, or null when nothing
 * usable was written.
 */
class SmartCardListTask(private val context: Context, private val listener: NfcListener?) : BaseAsyncTask<String?, Int?, File>() {
    interface TaskListener {
    }

    /**
     * Kept as a field so the catch block can find and delete a partly written file.
     */
    private var outputFile: File? = null
    private val taskLogger: Logger = LoggerFactory.getLogger(SmartCardListTask::class.java.name)

    /**
     * This method will retrieve content of the desired resource.
     * To achieve this, it will open connection with the server,
     * it will download the resource contents.
     *
     * @param params Url at which the resource is located
     * @return File holding the resource contents
     */
    override fun doInBackground(vararg params: String?): File? {
        // The fixed name makes this file a cache: once it exists, later runs return it without any
        // network access.
        val saveFile = File(context.filesDir, "smartcard_list.txt")
        val exists = saveFile.exists()

        if (!exists) {
            // We're going to download resource contents
            if (null != params[0]) {
                var connection: HttpURLConnection? = null
                var input: InputStream? = null
                var output: FileOutputStream? = null
                try {
                    // Assigned before the URL is parsed, so a failure anywhere after this point
                    // can still clean up the same path.
                    outputFile = File(context.filesDir, "smartcard_list.txt")
                    val url = URL(params[0])
                    connection = url.openConnection() as HttpURLConnection
                    connection.connect()

                    val responseCode = connection.responseCode

                    // A non-200 reply writes nothing and falls through to return null.
                    if (responseCode != HttpURLConnection.HTTP_OK) {// Server did not return a correct response
                        taskLogger.error("HTTP not OK: " + responseCode + " - " + connection.responseMessage)
                    } else { // Response successful
                        input = BufferedInputStream(connection.inputStream)
                        output = FileOutputStream(outputFile)
                        val data = ByteArray(4096)
                        while (true) {
                            val count = input.read(data)
                            if (count == -1) {
                                break
                            }

                            // Polled after every chunk read. A partial file must be removed, or
                            // the existence check would later return a truncated list as if it
                            // were complete.
                            if (cancelled.get()) { // Task was cancelled
                                input.close()
                                output!!.close()

                                // We need to delete the file
                                if (null != outputFile && outputFile!!.exists()) {
                                    val deleted = outputFile!!.delete()
                                    NfcLogs.LOGGER.error("Deleted: $deleted")
                                }
                                return null
                            }

                            output!!.write(data, 0, count)
                        }

                        output!!.close()
                        input.close()
                        return outputFile
                    }
                } catch (e: Exception) {
                    // Any failure, including a malformed URL or a broken stream, ends here and the
                    // method returns null.
                    taskLogger.error(e.message + "Error: ")
                    // As there was an exception, we must delete the downloaded file (if it exists)
                    if (null != outputFile && outputFile!!.exists()) {
                        val deleted = outputFile!!.delete()
                        NfcLogs.LOGGER.error("Deleted: $deleted")
                    }
                } finally {
                    // These streams are already closed on the normal and cancelled paths;
                    // closeQuietly ignores nulls and close errors, so the second close is
                    // harmless.
                    IOUtils.closeQuietly(output)
                    IOUtils.closeQuietly(input)
                    connection?.disconnect()
                }
            }
            return null
        } else {
            return saveFile
        }
    }

    /**
     * Reads the downloaded list into SharedCache: each ATR header line keys the issuer lines
     * indented under it.
     */
    override fun onPostExecute(result: File?) {
        super.onPostExecute(result)
        if (result != null && listener != null) {
            // SUCCESS is recorded before parsing, so it stays set even if reading the file then
            // throws.
            PayUNFC.smartCardListStatus = PayUNFC.ListStatus.SUCCESS
            var fis: FileInputStream? = null
            var isr: InputStreamReader? = null
            var br: BufferedReader? = null
            // Holds the current header key; it stays null until the first line starting with "3"
            // is seen.
            var countryIssuer: String? = null

            try {
                fis = FileInputStream(result)
                isr = InputStreamReader(fis, "UTF-8")
                br = BufferedReader(isr)
                var line: String?
                while (true) {
                    line = br.readLine()
                    if (line == null) break
                    // Skips comment lines, blank lines and any line containing "http".
                    if (line.startsWith("#") || line.trim { it <= ' ' }.length == 0 || line.contains("http")) continue

                    // Indented lines before any header are dropped because there is no key yet.
                    if (line.startsWith("\t") && countryIssuer != null) {
                        line = line.replace("\t", "").trim { it <= ' ' }
                        SharedCache.cache.put(countryIssuer, line)
                    } else if (line.startsWith("3")) {
                        line = StringUtils.deleteWhitespace(line.uppercase(Locale.getDefault()))
                        // For example "3b 8f 80 01 90 00" becomes "3B8F80019000" and then
                        // "3B8F8001", since only a trailing 9000 is removed.
                        countryIssuer = line.replace("9000\$".toRegex(), "")
                    }
                }
            } catch (e: IOException) {
                // This runs on the main thread, so a read error is rethrown there instead of being
                // reported through the status.
                throw RuntimeException(e)
            } finally {
                IOUtils.closeQuietly(br)
                IOUtils.closeQuietly(isr)
                IOUtils.closeQuietly(fis)
            }
        } else if (listener != null) {
            // Failure is recorded only when a listener is set.
            PayUNFC.smartCardListStatus = PayUNFC.ListStatus.FAILED
        }
    }
}
