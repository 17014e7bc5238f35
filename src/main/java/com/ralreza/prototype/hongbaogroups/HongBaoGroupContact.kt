/*
 * Pairs presenter and view: the presenter starts queryRight and getGroupList, and the view gets
 * each outcome as either a value or an Exception.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup

interface HongBaoGroupContact {
    interface Presenter : BasePresenter<View> {
        fun queryRight(group: HongBaoGroup)

        fun getGroupList()
    }

    interface View : BaseView<Presenter> {
        fun onQueryRight(group: HongBaoGroup?, exception: Exception?)

        fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?)
    }

}
