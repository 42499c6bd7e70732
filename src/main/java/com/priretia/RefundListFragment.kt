/*
 * Lists the presenter's refund orders and runs a repay flow for a tapped order. Confirming the
 * dialog connects billing and looks for an already purchased product of that order; a match is
 * verified, otherwise the presenter creates a repay order. A created order starts a second path:
 * connect, query product details and launch billing with this fragment as callback. A successful
 * purchase is verified, then processed, and the list reloads. Error paths go through
 * showToastError, which also hides the loading spinner.
 */
package com.priretia

import android.app.Dialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.http.bean.RefundOrderBean
import com.torrora.android.sdk.refund.RefundRePayActivity
import com.torrora.android.sdk.refund.presenter.RefundListPresenter

class RefundListFragment : BasePresenterFragment<RefundListPresenter.RefundListView, RefundListPresenter>(),
    RefundListPresenter.RefundListView, BillingHelper.PaymentResultCallback {

    /**
     * Hidden while the refund dialog is open; shown again on cancel or after a verified purchase.
     */
    private var rootView: View? = null

    private var listView: ListView? = null
    private var adapter: OrderAdapter? = null
    /**
     * The adapter holds this same list instance, so it is refilled in place and never reassigned.
     */
    private val orderList = mutableListOf<RefundOrderBean>()
    private var dialog: Dialog? = null
    /**
     * Created on the first connect and reused by the dialog path and the created-order path.
     */
    private var billingHelper: BillingHelper? = null

    override fun createPresenter(): RefundListPresenter {
        return RefundListPresenter(this)
    }

    override fun initView(view: View) {
        Log.d("GSRefundListFrag", "initView")
        rootView = view.findViewById(com.torrora.android.sdk.R.id.root_view)
        listView = view.findViewById(com.torrora.android.sdk.R.id.lv_list)

        adapter = OrderAdapter(requireContext(), orderList,
            object : OrderAdapter.OnPayClickListener {
                override fun onPayClick(order: RefundOrderBean) {
                    showRefundDialog(order)
                }
            })
        listView?.adapter = adapter
    }

    override fun loadData() {
        // The spinner stays up until the presenter calls onOrderListLoaded or onLoadOrdersFailed.
        showLoading("")
        getPresenter().queryRefundOrders()
    }

    fun showRefundDialog(bean: RefundOrderBean) {
        val view = LayoutInflater.from(requireActivity())
            .inflate(com.torrora.android.sdk.R.layout.gs_refund_dialog_refund_info, null)
        val btnCancel: Button? = view.findViewById(com.torrora.android.sdk.R.id.btn_cancel)
        val btnOk: Button? = view.findViewById(com.torrora.android.sdk.R.id.btn_ok)
        val tvAmount: TextView? = view.findViewById(com.torrora.android.sdk.R.id.tv_amount)
        val tvOrderId: TextView? = view.findViewById(com.torrora.android.sdk.R.id.tv_order_id)
        val tvGoodsName: TextView? = view.findViewById(com.torrora.android.sdk.R.id.tv_goods_name)
        // Joins the symbol and amount without a separator; for example, "$" and "4.99" become
        // "$4.99".
        tvAmount?.text = (bean.currSymbol + bean.usdAmount)
        tvOrderId?.text = (bean.orderNo)
        tvGoodsName?.text = (bean.orderSubject)
        dialog = Dialog(requireActivity(), com.torrora.android.sdk.R.style.hw_activityDialog)
        dialog?.setContentView(view)
        // Not cancellable, so it closes only through Cancel or after a successful verification.
        dialog?.setCancelable(false)
        btnCancel?.setOnClickListener {
            rootView?.visibility = View.VISIBLE
            dialog?.dismiss()
        }
        btnOk?.setOnClickListener {
            showLoading("")
            // The dialog stays open during billing; onVerifySuccess dismisses it.
            connectBilling(bean)
        }
        dialog?.show()
        rootView?.visibility = View.INVISIBLE
    }

    override fun onOrderListLoaded(orderList: List<RefundOrderBean>) {
        dismissLoading()
        this.orderList.clear()
        this.orderList.addAll(orderList)
        adapter?.notifyDataSetChanged()
        // An empty list clears the stored refund timestamp and info, then switches the host
        // activity to screen 3.
        if (orderList.isEmpty()) {
            AccountManager.setRefundTimestamp(0L)
            AccountManager.setRefundInfo(null)
            (requireActivity() as RefundRePayActivity).showFragment(3)
        }
    }

    override fun onLoadOrdersFailed(error: String) {
        showToastError(error)
    }

    override fun onBackPressed(): Boolean {
        (requireActivity() as RefundRePayActivity).showFragment(1)
        return true
    }

    override fun onCreateOrderFailed(error: String) {
        showToastError(error)
    }

    override fun getLayoutId(): Int {
        return com.torrora.android.sdk.R.layout.gs_refund_fragment_order_list
    }

    /**
     * Here orderId is the new repay order, and goodsId is the product that is queried and then
     * bought.
     */
    override fun onCreateOrderSuccess(orderId: String, goodsId: String) {
        if (billingHelper == null) {
            billingHelper = BillingHelper()
        }
        billingHelper?.startConnection(requireContext(), object : BillingHelper.ConnectCallback {
            override fun onConnectSuccess() {
                queryAndRefund(orderId, goodsId)
            }

            override fun onConnectFailed(message: String) {
                showToastError(message)
            }
        })
    }

    private fun queryAndRefund(
        orderId: String,
        goodsId: String
    ) {
        // Falls back to an empty uid when no user data is stored.
        val uid = AccountManager.userData?.uid ?: ""
        // The product details are ignored; a successful query only gates the launch of the
        // purchase flow.
        billingHelper?.querySkuDetails(goodsId, true) { success, sku, message ->
            if (success) {
                billingHelper?.launchBillingFlow(requireActivity(), goodsId, uid, orderId, this@RefundListFragment)
            } else {
                showToastError(message)
            }
        }
    }

    // Verifies an already purchased product of this order, otherwise asks for a new repay order.
    private fun queryPurchases(bean: RefundOrderBean) {
        billingHelper?.queryPendingPurchases(
            requireActivity(), true,
            { success, purchases, message ->
                if (success) {
                    // The first purchase whose first product equals the order's goods id and is in
                    // the PURCHASED state is verified, and the early return skips
                    // createRepayOrder. If there is no match or the query fails, a repay order is
                    // requested.
                    for (purchase in purchases) {
                        if (purchase.products[0] == bean.orderGoodsId &&
                            purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                        ) {
                            getPresenter().verifyPurchase(purchase)
                            return@queryPendingPurchases
                        }
                    }
                }
                getPresenter().createRepayOrder(bean.orderNo)
            })
    }

    /**
     * Billing reports a finished purchase, which goes to the presenter for verification before it
     * is processed.
     */
    override fun onSuccess(purchase: Purchase) {
        getPresenter().verifyPurchase(purchase)
    }

    override fun onFailure(message: String) {
        showToastError(message)
    }

    /**
     * Cancel only hides the spinner and leaves the dialog open for a retry.
     */
    override fun onCancel() {
        dismissLoading()
    }

    override fun onVerifySuccess(purchase: Purchase, success: Boolean) {
        // The consume or acknowledge result is only logged, and the steps below do not wait for
        // it.
        billingHelper?.processPurchase(
            requireContext(), purchase
        ) { success, message ->
            Log.d("GSRefundListFrag", "consumeOrAckPurchase $success $message")
        }

        dismissLoading()
        dialog?.dismiss()
        rootView?.visibility = View.VISIBLE
        getPresenter().queryRefundOrders()
    }

    /**
     * The dialog stays open, so the user can confirm again.
     */
    override fun onVerifyFailed(purchase: Purchase, error: ApiError) {
        showToastError(error.errorMessage)
    }

    private fun connectBilling(bean: RefundOrderBean) {
        if (billingHelper == null) {
            billingHelper = BillingHelper()
        }
        billingHelper?.startConnection(requireContext(), object : BillingHelper.ConnectCallback {
            override fun onConnectSuccess() {
                queryPurchases(bean)
            }

            override fun onConnectFailed(message: String) {
                showToastError(message)
            }

        })
    }

    private fun showToastError(error: String?) {
        dismissLoading()
        ToastUtil.showToast(requireActivity(), error)
    }
}
