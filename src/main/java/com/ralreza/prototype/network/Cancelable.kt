/*
 * Lets a caller stop a started request from reporting its result.
 */
package com.ralreza.prototype.network

interface Cancelable {
    fun cancel()
}
