/*
 * A shared action that does nothing, for callers that require a callback.
 */
package com.zalrovan.seabattle.ui2

object NoOpAction : () -> Unit {
    override operator fun invoke() {
    }
}
