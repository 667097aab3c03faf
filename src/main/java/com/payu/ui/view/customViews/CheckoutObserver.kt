/*
 * Routes each LiveData update for a QuickPayBottomSheet to one UI action, chosen by the integer
 * kind fixed at construction, which also decides how value is cast. The actions are dismissing
 * sheets, refreshing the adapter, pushing or popping full-screen fragments, toggling the progress
 * dialog, starting CheckoutActivity or showing an offer bottom sheet. Pushes (kind 6) and pops
 * (kind 3) keep host.stack and host.fragment in step with the activity's fragment back stack. Any
 * kind outside 0–8 falls to the offer-sheet branch, which expects a Pair of an Int and an optional
 * manager.
 */
package com.payu.ui.view.customViews

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.payu.base.models.InternalConfig
import com.payu.ui.model.managers.BottomSheetManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.viewmodel.Event

/** Handles one of [host]'s LiveData updates; [kind] selects which one. */
class CheckoutObserver(val host: QuickPayBottomSheet, val kind: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> host.paymentSheet?.dismiss()
            1 -> host.offerSheet?.dismiss()
            2 -> host.adapter?.notifyDataSetChanged()
            3 -> {
                val stack = host.stack
                // A null or non-Boolean value makes the cast throw; on true the top back-stack
                // entry is popped and the matching FragmentModel removed, and an empty stack is
                // left alone.
                if (value as Boolean) {
                    host.activity.supportFragmentManager.popBackStack()
                    if (stack.isNotEmpty()) stack.pop()
                    host.fragment = null
                }
            }
            // Only content equal to true shows the dialog; false or null does nothing.
            4 -> if (((value) as Event<Boolean>).contentIfNotHandled == true) {
                OfferAppliedDialog(host.activity).showOfferAppliedDialog(null)
            }
            5 -> if (((value) as Event<Boolean>).contentIfNotHandled == true) ViewUtils.showProgressDialog(
                host.activity
            ) else ViewUtils.hideProgressDialog()
            6 -> {
                val model = value as FragmentModel
                val fragment: Fragment? = model.fragment
                host.fragment = fragment
                val activity: FragmentActivity = host.activity
                val ft: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
                // The back-press handler is attached before the model is pushed, and the fragment
                // goes over android.R.id.content with a back-stack entry so that kind 3's
                // popBackStack can undo it.
                model.handleBackPress = BackPressHandler(model)
                host.stack.add(model)
                ft.add(android.R.id.content, model.fragment, model.tag)
                ft.addToBackStack(null)
                ft.commit()
                // Runs the commit at once so the fragment exists before this observer returns.
                activity.supportFragmentManager.executePendingTransactions()
            }
            7 -> {
                val activity: FragmentActivity = host.activity
                val f: Fragment? = host.fragment
                if (f != null) {
                    val ft1: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
                    ft1.remove(f)
                    ft1.commit()
                }
                // Pending transactions are flushed even when no fragment was tracked, and
                // host.fragment is cleared either way.
                activity.supportFragmentManager.executePendingTransactions()
                host.fragment = null
            }
            8 -> {
                val activity: FragmentActivity = host.activity
                host.paymentSheet?.dismiss()
                // The selected offer is cleared before CheckoutActivity is started for a result.
                InternalConfig.selectedOfferInfo = null
                val intent = Intent(activity, CheckoutActivity::class.java)
                activity.startActivityForResult(intent, 102)
            }
            else -> {
                // Entering this branch switches the host into confirm mode before the offer sheet
                // is built.
                host.isConfirmMode = true
                val info = value as Pair<Int, BottomSheetManager?>
                // Falls back to the plain sheet when there is no manager or no sheet was created for it
                host.offerSheet = info.second?.let {
                    RoundedCornerBottomSheet.newInstance(
                        info.first,
                        it
                    )
                } ?: RoundedCornerBottomSheet.newInstance(
                    info.first
                )
                host.offerSheet?.listener = host
                host.offerSheet?.show(
                    host.activity.supportFragmentManager,
                    "bottomSheetFragment"
                )
            }
        }
    }
}
