/*
 * Defines the contract for the reading detail screen: the view asks the presenter to submit or
 * fetch a task by id, and the presenter answers through onTask or onTaskResponse.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadDetailContact {
    interface Presenter : BasePresenter<View> {
        fun submit(id: Int)

        fun getTask(id: Int)
    }

    interface View : BaseView<Presenter> {
        /**
         * The presenter fills exactly one argument: the parsed response or the exception.
         */
        fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?)

        /**
         * Exactly one of task or exception is non-null.
         */
        fun onTask(task: ReadTaskProto.ReadingTask?, exception: Exception?)
    }
}
