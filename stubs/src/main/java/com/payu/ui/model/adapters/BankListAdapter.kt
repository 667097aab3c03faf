package com.payu.ui.model.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentOption
import com.payu.ui.model.models.AdapterViewSections

/**
 * Stand-in for PayU CheckoutPro's bank list adapter: one row a section, then one a bank; the
 * offers, the all-banks row's text and icon, the option in error and the view flags it was given.
 */
class BankListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val sections = ArrayList<AdapterViewSections>()
    var bankList: List<PaymentOption> = emptyList()
        private set
    var offerList: List<PaymentOption> = emptyList()
        private set
    var skuOfferList: List<PaymentOption> = emptyList()
        private set
    var topBanks: AdapterViewSections.TopBanks? = null
        private set
    var tpvAccountView: AdapterViewSections.TpvAccountView? = null
        private set
    var upiCollectView: AdapterViewSections.AddNewCard? = null
        private set
    var allBanksText: String? = null
        private set
    var allBanksIcon: Int? = null
        private set
    var errorOption: PaymentOption? = null
        private set
    val flags = HashMap<String, Boolean?>()

    fun addSection(section: AdapterViewSections) {
        sections.add(section)
        notifyDataSetChanged()
    }

    fun removeSections(section: AdapterViewSections) {
        sections.remove(section)
        notifyDataSetChanged()
    }

    fun findIndexOfSection(section: AdapterViewSections) = sections.indexOf(section).let { if (it < 0) RecyclerView.NO_POSITION else it }

    fun updateSection(index: Int, section: AdapterViewSections) {
        sections[index] = section
    }

    fun setBankListData(list: List<PaymentOption>) {
        bankList = list
        notifyDataSetChanged()
    }

    fun setOfferListData(list: List<PaymentOption>) {
        offerList = list
    }

    fun setSkuOfferListData(list: List<PaymentOption>) {
        skuOfferList = list
    }

    fun updateTopBanks(section: AdapterViewSections.TopBanks) {
        topBanks = section
    }

    fun setTpvAccountInfoView(view: AdapterViewSections.TpvAccountView, showInfo: Boolean, showAccounts: Boolean) {
        tpvAccountView = view
        flags["tpvInfo"] = showInfo
        flags["tpvAccounts"] = showAccounts
    }

    fun setUpiCollectView(view: AdapterViewSections.AddNewCard) {
        upiCollectView = view
    }

    fun setAllBanksText(text: String) {
        allBanksText = text
    }

    fun setAllBanksIcon(icon: Int?) {
        allBanksIcon = icon
    }

    fun setErrorOnBankListItem(option: PaymentOption) {
        errorOption = option
    }

    fun setShowTezOmniView(show: Boolean?) {
        flags["tezOmni"] = show
    }

    fun setShowOfferViewInUPICollect(show: Boolean?) {
        flags["upiCollectOffer"] = show
    }

    fun setHideSearchView(hide: Boolean?) {
        flags["hideSearch"] = hide
    }

    fun setResetBankSelection() {
        errorOption = null
        notifyDataSetChanged()
    }

    /**
     * Every row is a bare TextView in this stub, unlike CheckoutPro's list, which draws banks and
     * sections with their own row layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text =
            if (position < sections.size) sections[position].text else bankList[position - sections.size].bankName
    }

    override fun getItemCount() = sections.size + bankList.size
}
