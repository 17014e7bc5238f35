/*
 * Shows the hong bao group screen by hosting a HongBaoGroupFragment built from route, and start
 * launches it with the route's bytes in the intent extras.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment is restored from saved state, so adding it only on first
        // creation avoids a duplicate.
        if (savedInstanceState == null) {
            addFragment(HongBaoGroupFragment.newInstance(route))
        }
    }


    companion object {
        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            if (route != null) intent.putExtra("arg_base_route", route.toByteArray())
            context.startActivity(intent)
        }
    }
}
