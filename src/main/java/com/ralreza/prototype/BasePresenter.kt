/*
 * Base contract for presenters: attach to a view of type T, detach, and receive YHandler
 * callbacks.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<T> : YHandler.Callback {

    fun attach(view: T)

    fun detach()

}
