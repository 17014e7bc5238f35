/*
 * Opens the reading detail screen from a route and hosts one ReadDetailFragment in it. start packs
 * the route's reading item into intent extras, onCreate reads them back to build the fragment, and
 * onBackPressed lets that fragment take back presses first.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            if (route != null) {
                try {
                    // The route's item bytes must parse as a ReadingItem; its url, id and title
                    // travel as separate extras next to the full serialized route.
                    val item = ReadTaskProto.ReadingItem.parseFrom(route.item)
                    val i = Intent(context, ReadDetailActivity::class.java)
                    i.putExtra("arg_base_route", route.toByteArray())
                    i.putExtra("arg_basic_url", item.basicUrl)
                    i.putExtra("arg_reading_item_id", item.id)
                    i.putExtra("arg_reading_title", item.title)
                    // With a null context nothing is started.
                    context?.startActivity(i)
                } catch (e: Exception) {
                    // a route whose item cannot be read opens nothing
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would stack a duplicate.
        if (null == savedInstanceState) {
            // A missing item id extra falls back to 0.
            val fragment = ReadDetailFragment.newInstance(
                    route,
                    intent.getStringExtra("arg_basic_url"),
                    intent.getIntExtra("arg_reading_item_id", 0),
                    intent.getStringExtra("arg_reading_title"))
            addFragment(fragment)
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager?.findFragmentById(android.R.id.content)
        var handle = false
        if (fragment is BaseFragment) {
            handle = fragment.onBackPressed()
        }
        // Default back handling runs only when no BaseFragment is found or the fragment returns
        // false.
        if (!handle) super.onBackPressed()
    }
}
