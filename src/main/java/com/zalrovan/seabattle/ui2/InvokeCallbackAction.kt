/*
 * Wraps any no-argument callback and runs it unchanged when invoked.
 */
package com.zalrovan.seabattle.ui2

class InvokeCallbackAction(
        private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() = callback()
}
