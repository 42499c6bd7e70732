/*
 * Feeds a list widget from a fixed list of DataItem rows. It inflates hw_dma_item_option or reuses
 * a recycled row, and uses the position as the item id.
 */
package com.torrora.android.sdk.dma

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.torrora.android.sdk.R

/**
 * One row per DataItem; the row's check shows whether DMAOptionUI2ConfigActivity.currentOption
 * selects the Firebase option (1), so a refresh redraws the selection.
 */
class OptionAdapter(private val context: Context, private val items: List<DataItem>) : BaseAdapter() {
    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A reused row keeps its old text and visibility until they are overwritten below, so each
        // field must be set on every call.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.hw_dma_item_option, parent, false)
        val item = items[position]
        view.findViewById<TextView>(R.id.tv_title).text = item.title
        view.findViewById<TextView>(R.id.tv_desc).text = item.description
        view.findViewById<TextView>(R.id.tv_sub_desc).apply {
            text = item.subDescription
            // An empty sub-description hides the view entirely instead of leaving a blank line.
            visibility = if (item.subDescription.isEmpty()) View.GONE else View.VISIBLE
        }
        // The check state comes from the shared currentOption, not from the item, so all rows show
        // the same state: a value of 1 checks every row, and any other value clears them all.
        view.findViewById<CheckBox>(R.id.cb_option).isChecked = DMAOptionUI2ConfigActivity.currentOption == 1
        return view
    }
}
