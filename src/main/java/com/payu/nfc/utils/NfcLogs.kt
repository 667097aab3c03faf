/*
 * Holds one shared logger named after the SmartCardListTask class.
 */
package com.payu.nfc.utils

import com.payu.nfc.tasks.SmartCardListTask
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object NfcLogs {
    val LOGGER: Logger = LoggerFactory.getLogger(SmartCardListTask::class.java.name)
}
