/*
 * Empty marker type for views; in HongBaoGroupContact its type argument is the paired presenter
 * type.
 */
package com.ralreza.prototype

interface BaseView<T>
