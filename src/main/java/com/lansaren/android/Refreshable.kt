/*
 * Implemented by components that can reload their content on request.
 */
package com.lansaren.android

interface Refreshable {

    fun refresh()
}
