package com.payu.ui.model.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.ui.view.fragments.SavedCard

/** Stand-in for PayU CheckoutPro's saved-card list: a row of each card's bank, with or without a delete icon. */
class SavedCardsListAdapter : RecyclerView.Adapter<SavedCardsListAdapter.ViewHolder>() {
    var savedCardsList: ArrayList<SavedCard>? = null
    var showDeleteIcon = false
        private set

    fun setShowDeleteIcon(show: Boolean) {
        showDeleteIcon = show
    }

    /** The card chosen in the list, if any. */
    var selectedPosition = RecyclerView.NO_POSITION

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text) {
        companion object {
            /** A tap on a saved card selects it. */
            @JvmStatic
            fun handleOptionClick(adapter: SavedCardsListAdapter, position: Int, holder: ViewHolder, option: com.payu.base.models.PaymentOption?, view: android.view.View) {
                adapter.selectedPosition = position
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = savedCardsList?.get(position)?.bankName
        holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (showDeleteIcon) android.R.drawable.ic_menu_delete else 0, 0)
    }

    override fun getItemCount() = savedCardsList?.size ?: 0
}
