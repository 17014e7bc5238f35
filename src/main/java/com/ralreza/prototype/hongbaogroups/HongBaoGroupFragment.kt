/*
 * Shows the red packet groups as a list and opens a group's packet list when the presenter hands
 * that group back from queryRight. onCreate builds the presenter with a NetModel on the base_url
 * string and a new YHandler, then attaches this fragment. onViewCreated asks for the groups.
 * Answers return through onGroupList and onQueryRight, and onDestroy detaches the presenter.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.news.ppx.R
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContact.View {
    private lateinit var presenter: HongBaoGroupContact.Presenter
    private lateinit var listView: ListView
    /**
     * Holds the last successful group list so a tapped row position maps back to its group; it is
     * empty until the first answer succeeds.
     */
    private var groups: List<HongBaoGroup> = emptyList()

    override fun getLayoutId(): Int = R.layout.fragment_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = HongBaoGroupPresenter(NetModel(getString(R.string.base_url)), YHandler())
        presenter.attach(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(R.id.list)
        // The rows are built from groups in the same order, so position indexes it directly.
        listView.setOnItemClickListener { _, _, position, _ -> presenter.queryRight(groups[position]) }
        presenter.getGroupList()
    }

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        // On failure the list keeps its previous adapter, which is null on the first load, and
        // only a toast with the exception message appears.
        if (groups == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        this.groups = groups
        listView.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1,
                groups.map { getString(R.string.group_item, it.name, it.remainTime) })
    }

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) {
        if (group == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        // The host must be a BaseActivity or the cast throws; its intent route is passed on with
        // the chosen group.
        HongBaoListActivity.start(activity, (activity as BaseActivity).route, group)
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    companion object {
        fun newInstance(route: RouteProto.Route?) = HongBaoGroupFragment()
    }
}
