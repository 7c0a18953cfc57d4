/*
 * Supplies a second shared callback that does nothing, for places needing a () -> Unit.
 */
package com.zalrovan.seabattle.ui2

internal object NoOpAction2 : () -> Unit {

    override fun invoke() {

    }

}
