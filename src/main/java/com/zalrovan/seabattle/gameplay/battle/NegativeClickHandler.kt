package com.zalrovan.seabattle.gameplay.battle

import com.zalrovan.seabattle.util.DialogFactory

internal class NegativeClickHandler(private val params: Map<String, Any?>) : Function1<DialogFactory.DialogBuilder, Unit> {
    override fun invoke(p1: DialogFactory.DialogBuilder) {
        (params["NEGATIVE_CLICK"] as? () -> Unit)?.invoke()
    }
}
