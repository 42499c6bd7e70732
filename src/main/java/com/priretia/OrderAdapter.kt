/*
 * Binds refund order beans into list rows and forwards a tap on a row's pay button to the
 * OnPayClickListener given at construction. Each row is inflated once and then reused through a
 * ViewHolder kept in the view's tag.
 */
package com.priretia

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.RefundOrderBean

/**
 * The resource id 0 passed to ArrayAdapter goes unused because getView inflates its own layout.
 */
class OrderAdapter(
    context: Context,
    itemList: List<RefundOrderBean>,
    private val listener: OnPayClickListener
) : ArrayAdapter<RefundOrderBean>(context, 0, itemList) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertedView = convertView
        val holder: ViewHolder
        if (convertedView == null) {
            convertedView = LayoutInflater.from(context).inflate(R.layout.gs_refund_view_list_item, parent, false)
            holder = ViewHolder()
            holder.orderIdTv = convertedView.findViewById(R.id.tv_order_id)
            holder.goodsNameTv = convertedView.findViewById(R.id.tv_goods_name)
            holder.amountTv = convertedView.findViewById(R.id.tv_amount)
            holder.payBtn = convertedView.findViewById(R.id.btn_to_pay)
            convertedView.tag = holder
        } else {
            // A recycled row carries the holder set when it was inflated, so the cast holds for
            // rows this adapter created.
            holder = convertedView.tag as ViewHolder
        }
        val item = getItem(position)
        holder.orderIdTv.text = "${context.getString(R.string.gs_refund_repay_info_order_id)}${item?.orderNo}"
        holder.goodsNameTv.text = "${context.getString(R.string.gs_refund_repay_info_goods_name)}${item?.orderSubject}"
        // A null item shows the text "null" in each field, because string templates print null
        // that way.
        holder.amountTv.text = "${item?.currSymbol}${item?.usdAmount}"
        // The listener is set on every bind, so a recycled button pays for the order now in the
        // row.
        holder.payBtn.setOnClickListener {
            if (item != null) {
                listener.onPayClick(item)
            }
        }
        return convertedView!!
    }

    interface OnPayClickListener {
        fun onPayClick(order: RefundOrderBean)
    }

    private class ViewHolder {
        lateinit var goodsNameTv: TextView
        lateinit var orderIdTv: TextView
        lateinit var payBtn: Button
        lateinit var amountTv: TextView
    }
}
