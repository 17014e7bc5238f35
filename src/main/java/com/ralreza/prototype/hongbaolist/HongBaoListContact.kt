/*
 * Contract between the hongbao list view and its presenter: the presenter loads a group's list,
 * grabs a hongbao, or fetches by group and leastId, and the view receives each outcome as a
 * nullable result plus a nullable exception.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoListContact {
    interface View : BaseView<HongBaoListContact.Presenter> {
        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)

        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)

        fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)
    }

    interface Presenter : BasePresenter<HongBaoListContact.View> {
        fun getList(groupId: Int, refresh: Boolean): Int

        fun qiang(hongbaoId: Int): Int

        fun getLeast(groupId: Int, leastId: Int): Int

    }

}
