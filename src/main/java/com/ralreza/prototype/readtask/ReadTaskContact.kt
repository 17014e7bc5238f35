/*
 * Pairs the reading-task view and presenter: getItems starts a load, and the view gets the outcome
 * through onItems.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadTaskContact {
    interface View : BaseView<Presenter> {
        /**
         * Callers in the presenter pass items on success or an exception on failure, with the
         * other argument null.
         */
        fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        /** 获取阅读项 **/
        fun getItems()
    }
}
