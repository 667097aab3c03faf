package com.payu.ui.model.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode

/** Stand-in base of PayU CheckoutPro's payment mode lists: a row of each mode's name; a tap goes to the listener. */
open class PaymentModeAdapter(val modes: List<PaymentMode>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: ((PaymentMode, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (PaymentMode, Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = modes[position].name
        holder.itemView.setOnClickListener { listener?.invoke(modes[position], position) }
    }

    override fun getItemCount() = modes.size
}

/** Stand-in for the TPV banks' tiles. */
class HorizontalTilesAdapter(modes: List<PaymentMode>) : PaymentModeAdapter(modes)

/** Stand-in for the recommended options list. */
class RecommendedOptionAdapter(modes: List<PaymentMode>) : PaymentModeAdapter(modes)

/** Stand-in for the other payment options list of the options screen. */
class OtherPaymentOptionsAdapter(
    val host: Any?,
    val clickHandler: Any?,
    modes: List<PaymentMode>,
    val fragmentManager: FragmentManager,
    val offerHandler: Any?
) : PaymentModeAdapter(modes)
