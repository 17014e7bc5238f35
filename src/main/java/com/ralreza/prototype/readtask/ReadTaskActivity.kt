/*
 * Hosts the reading-task screen. start() builds an Intent that may carry a serialized route, and
 * onCreate adds a ReadTaskFragment built from route.
 */
package com.ralreza.prototype.readtask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

/**
 * [阅读引导]
 */
class ReadTaskActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh launch, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            addFragment(ReadTaskFragment.newInstance(route))
        }
    }
    companion object {
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            val intent = Intent(context, ReadTaskActivity::class.java)
            // A null route leaves the extra unset, and a null context means nothing is started.
            route?.let {
                intent.putExtra("arg_base_route", it.toByteArray())
            }
            context?.startActivity(intent)
        }
    }
}
