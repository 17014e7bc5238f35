/*
 * Fragments inflate their view from the subclass's layout id and may claim back presses by
 * overriding onBackPressed, which otherwise returns false.
 */
package com.ralreza.prototype.ui.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    /** True when the fragment handled back itself. */
    open fun onBackPressed(): Boolean = false
}
