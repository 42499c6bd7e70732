/*
 * Shows a DataItem list in a ListView through OptionAdapter. newInstance stores the list in the
 * arguments Bundle under "data_list", onCreate reads it back, onCreateView builds the adapter, and
 * refresh asks it to redraw.
 */
package com.torrora.android.sdk.dma

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.torrora.android.sdk.R

// 显示DataItem列表的Fragment
class OptionListFragment : Fragment() {
    private var dataItems: ArrayList<DataItem>? = null
    private var adapter: OptionAdapter? = null

    companion object {
        fun newInstance(dataItems: ArrayList<DataItem>): OptionListFragment {
            val fragment = OptionListFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("data_list", dataItems)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are kept by the FragmentManager, so the list is restored after the activity is
        // recreated.
        arguments?.let {
            dataItems = it.getParcelableArrayList("data_list")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hw_dma_fragment_option, container, false)

        val listView = view.findViewById<ListView>(R.id.lv_option)
        // The adapter is created only when both the activity and the list exist; otherwise it
        // stays null and refresh is a no-op.
        activity?.let { ctx ->
            dataItems?.let { items ->
                this.adapter = OptionAdapter(ctx, items)
                listView.adapter = adapter
            }
        }

        return view
    }

    // 刷新列表
    fun refresh() {
        adapter?.notifyDataSetChanged()
    }
}
