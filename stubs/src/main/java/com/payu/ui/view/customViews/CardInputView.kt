package com.payu.ui.view.customViews

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentManager
import java.util.regex.Pattern

/**
 * Stand-in for PayU CheckoutPro's input dialog, under the one name the first commit gives it: built
 * with a fragment manager and its host, it makes a dialog with a title, an image and two buttons;
 * as a field it holds the field, its submit view, the pattern an email must match, and the values
 * typed into its first or second field.
 */
class CardInputView @JvmOverloads constructor(val fragmentManager: FragmentManager? = null, val host: Activity? = null) {
    @JvmField var inputField: TextView? = null
    @JvmField var submitView: TextView? = null
    @JvmField var pattern: Pattern = Pattern.compile("^[\\\\w.+-]+@[\\\\w-]+\\\\.[\\\\w.]+$")
    @JvmField var isFirstField = false
    @JvmField var firstValue: String? = null
    @JvmField var secondValue: String? = null

    var title: String? = null
    var showPositiveButton = false
    var positiveButtonText: String? = null
    var showNegativeButton = false
    var negativeButtonText: String? = null
    var addOfferDrawable: Drawable? = null
    var confirmClickListener: View.OnClickListener? = null
    var skipClickListener: View.OnClickListener? = null
    var dismissListener: DialogInterface.OnDismissListener? = null

    /** The dialog, shown at once when asked. */
    fun createAndShow(show: Boolean): CustomDialog {
        val context = host!!
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        addOfferDrawable?.let { content.addView(ImageView(context).apply { setImageDrawable(it) }) }
        content.addView(TextView(context).apply { text = title })
        val dialog = CustomDialog(context)
        if (showPositiveButton) content.addView(Button(context).apply {
            text = positiveButtonText
            setOnClickListener { confirmClickListener?.onClick(it); dialog.dismiss() }
        })
        if (showNegativeButton) content.addView(Button(context).apply {
            text = negativeButtonText
            setOnClickListener { skipClickListener?.onClick(it) }
        })
        dialog.setContentView(content)
        dialog.setOnDismissListener(dismissListener)
        if (show) dialog.show()
        return dialog
    }
}

/** Stand-in for PayU CheckoutPro's plain dialog. */
class CustomDialog(context: Activity) : AppCompatDialog(context)
