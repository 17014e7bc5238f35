/*
 * Lists the red packets of one group, newest first. Tapping a row grabs that packet, the more
 * button appends the next page, and while resumed the fragment polls every 5 seconds for a packet
 * newer than the top one. The group arrives as protobuf bytes in the arguments, put there by
 * create, and is parsed in onCreate. hongBaos and the adapter always change together at the same
 * index, so a row position indexes hongBaos.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.news.ppx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment
import java.io.Serializable

class HongBaoListFragment : BaseFragment(), HongBaoListContact.View {
    private lateinit var presenter: HongBaoListContact.Presenter
    private lateinit var group: HongBaoProto.HongBaoGroup
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * Parallel to the adapter's rows: each change below updates both in the same order.
     */
    private val hongBaos = ArrayList<HongBaoProto.HongBao>()
    private lateinit var listView: ListView
    /**
     * Asks for anything newer than the first, newest, packet's id, or newer than 0 when the list
     * is empty, then reposts itself. getLeast returns -1 without sending while the previous poll
     * is unanswered, so at most one poll is outstanding.
     */
    private val poll = object : Runnable {
        override fun run() {
            presenter.getLeast(group.id, hongBaos.firstOrNull()?.id ?: 0)
            listView.postDelayed(this, 5000)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_hongbao_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold the serialized group under this key, as create puts it.
        group = HongBaoProto.HongBaoGroup.parseFrom(arguments.getByteArray("arg_hongbao_group"))
        presenter = HongBaoListPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1)
        listView = view.findViewById(R.id.list)
        listView.adapter = adapter
        // A tap while an earlier grab is still unanswered is ignored by the presenter.
        listView.setOnItemClickListener { _, _, position, _ -> presenter.qiang(hongBaos[position].id) }
        // refresh false makes the presenter ask for the page after the last one loaded, e.g. page
        // 2 after page 1.
        view.findViewById<View>(R.id.more).setOnClickListener { presenter.getList(group.id, false) }
        // The first load is a refresh: the presenter asks for page 1 and the answer replaces the
        // list.
        presenter.getList(group.id, true)
    }

    override fun onResume() {
        super.onResume()
        // The first poll comes 5 s after each resume; onPause removes it, so nothing polls while
        // paused.
        listView.postDelayed(poll, 5000)
    }

    override fun onPause() {
        listView.removeCallbacks(poll)
        super.onPause()
    }

    /**
     * amount is in hundredths, so 1250 is formatted as 12.5 together with the left and count
     * values.
     */
    private fun label(hongBao: HongBaoProto.HongBao) =
            getString(R.string.hongbao_item, hongBao.amount / 100.0, hongBao.left, hongBao.count)

    /**
     * append is false for a refresh, which empties both lists before adding the new page.
     */
    override fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?) {
        if (hongBaoList == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        if (!append) {
            hongBaos.clear()
            adapter.clear()
        }
        hongBaos.addAll(hongBaoList)
        adapter.addAll(hongBaoList.map { label(it) })
    }

    override fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?) {
        val text = if (response != null) getString(R.string.qiang_won, response.amount / 100.0) else exception?.message
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    override fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?) {
        // Nothing new, or a failed poll that the next one retries, changes nothing.
        if (hongbao == null) return
        // The newest packet becomes row 0 in both lists, so the next poll asks for packets newer
        // than it.
        hongBaos.add(0, hongbao)
        adapter.insert(label(hongbao), 0)
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    companion object {
        fun create(route: RouteProto.Route?, group: Serializable?) = HongBaoListFragment().apply {
            // group must be the serialized HongBaoGroup bytes; any other Serializable fails the
            // ByteArray cast.
            arguments = Bundle().apply { putByteArray("arg_hongbao_group", group as ByteArray?) }
        }
    }
}
