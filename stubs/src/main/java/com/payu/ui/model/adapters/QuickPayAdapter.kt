package com.payu.ui.model.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentOption
import com.payu.ui.model.listeners.ValidateOfferResultListener

/** Stand-in for the quick-pay sheet's callbacks. */
interface OnQuickOptionAdapterListener {
    fun makePayment(option: PaymentOption, position: Int)
    fun validate(option: PaymentOption, listener: ValidateOfferResultListener)
    fun otherOptionClicked()
    fun showOfferView(isVisible: Boolean)
}

/** Stand-in for PayU CheckoutPro's quick-pay list: a row of each option's bank; a tap pays with it. */
class QuickPayAdapter(val options: ArrayList<PaymentOption>, val listener: OnQuickOptionAdapterListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = options[position].bankName
        holder.itemView.setOnClickListener { listener.makePayment(options[position], position) }
    }

    override fun getItemCount() = options.size
}
