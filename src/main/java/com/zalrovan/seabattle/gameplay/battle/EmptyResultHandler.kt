package com.zalrovan.seabattle.gameplay.battle

import com.zalrovan.seabattle.util.DialogFactory

// Accepts the dialog result without reacting to it.
internal object EmptyResultHandler : Function1<DialogFactory.DialogBuilder, Unit> {
    override fun invoke(p1: DialogFactory.DialogBuilder) {
    }
}
