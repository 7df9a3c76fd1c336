package com.cytaza.util.functions

import io.reactivex.functions.Consumer

/**
 * Accepts any value and ignores it.
 */
object NoOpConsumer : Consumer<Any?> {

    override fun accept(value: Any?) {
        consume(value)
    }

    fun consume(value: Any?) {}
}
