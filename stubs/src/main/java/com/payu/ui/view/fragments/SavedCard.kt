/*
 * Parcels the bank name alone, and rebuilds a card from it.
 */
package com.payu.ui.view.fragments

import android.os.Parcel
import android.os.Parcelable
import com.payu.base.models.PaymentOption

/** Stand-in for PayU CheckoutPro's saved card option (parcelled by its bank name). */
class SavedCard(bankName: String? = null) : PaymentOption(bankName), Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bankName)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SavedCard> {
        override fun createFromParcel(source: Parcel) = SavedCard(source.readString())
        override fun newArray(size: Int) = arrayOfNulls<SavedCard>(size)
    }
}
