/*
 * A shared one-argument action that ignores its Boolean and does nothing.
 */
package com.zalrovan.seabattle.ui2

object NoOpBooleanAction : (Boolean) -> Unit {
    override operator fun invoke(p1: Boolean) {
    }
}
