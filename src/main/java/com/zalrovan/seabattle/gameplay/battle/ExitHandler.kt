package com.zalrovan.seabattle.gameplay.battle

import com.zalrovan.seabattle.util.DialogFactory

internal class ExitHandler(private val controller: GameplayController) : Function1<DialogFactory.DialogBuilder, Unit> {
    override fun invoke(p1: DialogFactory.DialogBuilder) {
        controller.exit()
    }
}
