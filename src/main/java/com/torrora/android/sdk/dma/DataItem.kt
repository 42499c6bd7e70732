/*
 * Parcelable row model for OptionListFragment lists, passed through fragment arguments;
 * writeToParcel and the Parcel constructor must keep one field order: id, title, description,
 * subDescription, then checked as one byte.
 */
package com.torrora.android.sdk.dma

import android.os.Parcel
import android.os.Parcelable

// 数据模型类
data class DataItem(
    private val id: Int,
    val title: String,
    val description: String,
    val subDescription: String = "",
    private var checked: Boolean = false
) : Parcelable {
    /**
     * Null strings read back as empty, and any nonzero byte means checked.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        title = parcel.readString() ?: "",
        description = parcel.readString() ?: "",
        subDescription = parcel.readString() ?: "",
        checked = parcel.readByte() != 0.toByte()
    )



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(subDescription)
        parcel.writeByte(if (checked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it as the class's static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<DataItem> {
        override fun createFromParcel(parcel: Parcel): DataItem {
            return DataItem(parcel)
        }

        override fun newArray(size: Int): Array<DataItem?> {
            return arrayOfNulls(size)
        }
    }
}
