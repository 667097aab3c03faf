/*
 * Formats two kinds of text field as the user types. An expiry field gets a slash after a valid
 * two-digit month and loses input that cannot start a month. Any other field is regrouped with a
 * separator, with a 4-6-5 layout for numbers starting 34 or 37 in the add-card field.
 * beforeTextChanged records the old length so afterTextChanged can tell deletions from insertions.
 * afterTextChanged detaches the watcher around its own text changes so they do not re-enter it,
 * and each pass ends by reporting the field's id and resulting text to the OnFieldChangedListener.
 */
package com.payu.ui.view

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import com.payu.ui.R
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.fragments.OnFieldChangedListener

/**
 * groupSize counts the separator as well: with groupSize 5 a separator lands after every 4
 * characters, and the cursor fixes look at positions 5, 10 and so on.
 */
class CardInputFormatter(
    val editText: EditText?,
    val groupSize: Int,
    val separator: Char,
    val listener: OnFieldChangedListener
) : TextWatcher {

    /**
     * Length of the text as it was last formatted, compared with the new formatted length to
     * decide whether a cursor next to a separator moves forward or back.
     */
    var lastLength = 0
    var isAmex = false
    var beforeLength = 0
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Recorded before each edit; the expiry branch treats a result shorter than this as a
        // deletion.
        beforeLength = s?.length ?: 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        var textToSet = ""
        if (this.editText != null && this.editText.id == R.id.etExpiry) {

            // Detached so the setText and clear calls below do not call this method again; it is
            // re-added at the end of the expiry branch.
            this.editText.removeTextChangedListener(this)

            if (beforeLength > 0 && beforeLength > editable.length) {
                // A deletion that removed the slash but left more than two characters, e.g.
                // "12/25" to "1225", has the slash put back before the third character if the
                // month is valid, giving "12/25" with the cursor at the end; otherwise the field
                // is cleared.
                if (-1 == editable.indexOf("/", 0, true) && editable.length > 2) {
                    if (isValidMonth(editable.subSequence(0, 2).toString())) {
                        val text = editable.toString()
                        val stringBuilder = StringBuilder()
                        var action = 0
                        for (i in text.indices) {
                            val c = text[i]
                            if (action == 2) {
                                stringBuilder.append("/")
                            }
                            stringBuilder.append(c)
                            action++
                        }
                        textToSet = stringBuilder.toString()
                        this.editText.setText(textToSet)
                        this.editText.setSelection(textToSet.length)
                    } else this.editText.text?.clear()

                }

            } else {

                // Five characters is a full MM/YY entry, and an invalid month has its first two
                // characters removed.
                if (editable.length == 5) { // Check if month is correct
                    if (!isValidMonth(editable.subSequence(0, 2).toString()))
                        editable.replace(0, 2, "")
                } else if (editable.length == 3) { // Insert the slash after a valid month
                    // Typing the third character turns "123" into "12/3"; if that character is
                    // already '/', no second slash is added.
                    if (isValidMonth(editable.subSequence(0, 2).toString())) {
                        val text = editable.toString()
                        val stringBuilder = StringBuilder()
                        var action = 0
                        for (i in text.indices) {
                            val c = text[i]
                            if (action == 2 && c != '/') {
                                stringBuilder.append("/")
                            }
                            stringBuilder.append(c)
                            action++
                        }
                        textToSet = stringBuilder.toString()
                        this.editText.setText(textToSet)
                        this.editText.setSelection(textToSet.length)
                    } else this.editText.text?.clear()

                } else if (editable.length < 3) {
                    // Shorter input must still be able to begin a month: "1" stays, while "2" or
                    // "13" clears the field.
                    if (!isValidMonth(editable.toString())) this.editText.text?.clear()
                }
            }
            // Re-read from the view because the branches above may have replaced or cleared the
            // text.
            textToSet = this.editText.text.toString()

            this.listener.onFieldChanged(this.editText.id, textToSet)
            this.editText.addTextChangedListener(this)
        } else {
            val length = editable.length
            if (length > 0) {
                // A zero separator turns off grouping, and the raw text is reported unchanged.
                if (separator.code != 0) {
                    val cleanString: String =
                        editable.toString().replace("\\s".toRegex(), "")
                    if (this.editText != null && this.editText.id == R.id.et_add_card) {
                        // The Amex flag only changes for the add-card field, and it is true when
                        // the cleaned digits begin with 34 or 37.
                        isAmex = cleanString.contains("^3[47][\\d]+".toRegex())
                    }
                    if (!TextUtils.isEmpty(cleanString) &&
                        !cleanString.contains(separator.toString(), true)
                    ) {
                        val grouped = StringBuilder()
                        for (i in cleanString.indices) {  // Inserts the separator after every (groupSize - 1) chars
                            grouped.append(cleanString[i])
                            if (isAmex) {
                                // Separators go after the 4th and 10th digits but never at the
                                // very end, so "378282246310005" becomes "3782 822463 10005".
                                if ((i + 1 == 4 || i + 1 == 10) && i + 1 != cleanString.length) {
                                    grouped.append(separator)
                                }
                            } else {
                                if ((i + 1) % (groupSize - 1) == 0 && (i + 1) != cleanString.length) {
                                    grouped.append(separator)
                                }
                            }
                        }
                        textToSet = grouped.toString()
                    }
                    // The cursor position is read before setText moves it.
                    var position: Int? = editText?.selectionStart
                    editText?.removeTextChangedListener(this)
                    editText?.setText(textToSet)

                    if (position != textToSet.length && textToSet.length > 0) {

                        if (isAmex) {
                            // Positions 5 and 12 sit just past an Amex separator, so the cursor
                            // steps one further when the text grew and one back when it shrank;
                            // position 15 jumps to the end.
                            if (position == 5 || position == 12) {
                                if (textToSet.length > lastLength) {
                                    position = position?.plus(1)
                                } else if (textToSet.length < lastLength) {
                                    position = position?.minus(1)
                                }
                            } else if (position == 15) {
                                position = textToSet.length
                            }


                        } else {
                            // Handle adjusting when amount of separators changes
                            if (position!! > 0 && position % groupSize == 0) {
                                // With groupSize 5, a cursor at 5 or 10 moves one place, forward
                                // or back, depending on how the new length compares with
                                // lastLength.
                                if (textToSet.length > lastLength) {
                                    position = position?.plus(1)
                                } else if (textToSet.length < lastLength) {
                                    position = position?.minus(1)
                                }
                            }
                        }
                        // minOf keeps the selection inside the new text.
                        editText?.setSelection(minOf(position!!, textToSet.length))
                    } else editText?.setSelection(editText.text.length)
                    editText?.addTextChangedListener(this)
                    lastLength = textToSet.length
                    listener.onFieldChanged(editText?.id, textToSet)
                    return
                } else {
                    val rawData = editable.toString()
                    listener.onFieldChanged(editText?.id, rawData)
                    return
                }
            } else {
                // An empty field resets lastLength so the next typed character counts as growth.
                lastLength = 0
            }
            val rawData = editable.toString()
            listener.onFieldChanged(editText?.id, rawData)
        }
    }


    companion object {
        /**
         * Both cases first need Utils.isValidNumberFormat. One character passes only as "0" or
         * "1", since a month still being typed can start with nothing else. Two characters must
         * fall in 01 to 12, so "00" and "13" fail.
         */
        fun isValidMonth(monthStr: String): Boolean {
            return if (Utils.isValidNumberFormat(monthStr) && monthStr.length == 1) {
                // A single digit can only start a month if it is 0 or 1; two digits must be 01 to
                // 12.
                if (monthStr.toInt() < 2) return true
                false

            } else return Utils.isValidNumberFormat(monthStr) && monthStr.length == 2 && monthStr.toInt() in 1..12
        }
    }
}
