/*
 * Shows a reading-task tips dialog with two buttons. show() creates it, stores the caller's click
 * callback and displays it under a fixed tag.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.ralreza.news.ppx.R
import com.ralreza.prototype.ui.base.BaseDialog

/**
 * [阅读任务提示对话框]
 */
class ReadTaskTipsDialog: BaseDialog(), View.OnClickListener {

    /**
     * This is set only by show(). When it is null, a click just dismisses the dialog.
     */
    private var listener: ((view: View) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn1).setOnClickListener(this)
        view.findViewById<View>(R.id.btn2).setOnClickListener(this)
    }
    override fun getLayoutId(): Int = R.layout.dialog_read_task_tips

    /**
     * Either button passes the clicked view to the callback before the dialog closes, so the
     * callback can tell btn1 from btn2 by its id.
     */
    override fun onClick(v: View) {
        listener?.invoke(v)
        dismiss()
    }
    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener: ((view: View) -> Unit)) {
            ReadTaskTipsDialog().apply {
                this.listener = listener
            }.show(fragmentManager, "ReadTaskTipsDialog")
        }

    }
}
