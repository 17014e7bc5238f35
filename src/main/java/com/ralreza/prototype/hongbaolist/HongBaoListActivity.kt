/*
 * Opens the hongbao list screen: start stores the group, and the route if given, as protobuf bytes
 * in intent extras; onCreate hands the group extra to a new HongBaoListFragment.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {

    companion object {
        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra("arg_hongbao_group", group.toByteArray())
            // A null route adds no extra.
            if (route != null) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, because the system restores the existing fragment and adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            val serializableExtra = intent.getSerializableExtra("arg_hongbao_group")
            addFragment(HongBaoListFragment.create(route, serializableExtra))
        }
    }

}
