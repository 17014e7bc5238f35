/*
 * Lists the reading items by title. Tapping one shows ReadTaskTipsDialog, and only its btn1 opens
 * ReadDetailActivity for that item. The presenter is created in onCreate, asked for the items in
 * onViewCreated and detached in onDestroy.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.news.ppx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadTaskFragment : BaseFragment(), ReadTaskContact.View {
    private lateinit var presenter: ReadTaskContact.Presenter
    private lateinit var listView: ListView
    /**
     * Holds the last successful answer so a row position maps back to its item.
     */
    private var items: List<ReadTaskProto.ReadingItem> = emptyList()

    override fun getLayoutId(): Int = R.layout.fragment_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ReadTaskPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(R.id.list)
        listView.setOnItemClickListener { _, _, position, _ ->
            val route = RouteProto.Route.newBuilder().setItem(items[position].toByteString()).build()
            // Any other dialog button does nothing here.
            ReadTaskTipsDialog.show(fragmentManager) { if (it.id == R.id.btn1) ReadDetailActivity.start(activity, route) }
        }
        presenter.getItems()
    }

    override fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        // On failure the previous adapter stays and only a toast appears.
        if (items == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        this.items = items
        listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, items.map { it.title })
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    companion object {
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment()
    }
}
