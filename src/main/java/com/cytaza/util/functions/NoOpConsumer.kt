package com.cytaza.util.functions

import io.reactivex.c.g

/**
 * Accepts any value and ignores it.
 */
object NoOpConsumer : g<Any?, Unit> {

    override fun b(value: Any?) {
        consume(value)
    }

    fun consume(value: Any?) {}
}
