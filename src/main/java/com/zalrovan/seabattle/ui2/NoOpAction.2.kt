package com.zalrovan.seabattle.ui2

internal object NoOpAction : () -> Unit {

    override fun invoke() {

    }

}
