/*
 * Supplies a shared callback that does nothing, for any place needing a () -> Unit.
 */
package com.zalrovan.seabattle.ui2

internal object EmptyAction : () -> Unit {

    override fun invoke() {

    }

}
