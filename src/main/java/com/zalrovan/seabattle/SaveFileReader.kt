package com.zalrovan.seabattle

import com.badlogic.gdx.files.FileHandle
import com.zalrovan.seabattle.ui.BombImage
import com.zalrovan.seabattle.ui.ShipActor
import com.zalrovan.seabattle.util.HistoryStack
import timber.log.Timber

/**
 * Reads back a battle that [SaveState] wrote; [parse] gives null for a file that is not a saved game.
 */
class SaveFileReader(private val file: FileHandle) {

    fun parse(): SaveState.BattleSnapshot? = try {
        val lines = file.readString("UTF-8").lines().filter { it.isNotBlank() }
        if (lines.firstOrNull() != SaveState.HEADER) null else {
            val first = ArrayList<ShipActor.ShipCharacteristics>()
            val second = ArrayList<ShipActor.ShipCharacteristics>()
            val stack = HistoryStack<BombImage.BombCharacteristics>()
            for (line in lines.drop(1)) {
                val w = line.split(' ')
                when (w[0]) {
                    SaveState.FIRST, SaveState.SECOND -> (if (w[0] == SaveState.FIRST) first else second).add(
                            ShipActor.ShipCharacteristics(BattleRules.ShipClass.valueOf(w[1]),
                                    ShipActor.Orientations.Orientation.valueOf(w[2]), w[3].toInt(), w[4].toInt()))
                    SaveState.BOMB -> stack.push(BombImage.BombCharacteristics(BattleRules.UserRole.valueOf(w[1]),
                            BombImage.BombCharacteristics.CellResult.valueOf(w[2]), w[3].toInt(), w[4].toInt()))
                    else -> throw IllegalArgumentException(line)
                }
            }
            SaveState.BattleSnapshot(first, second, stack)
        }
    } catch (e: Exception) {
        Timber.e(e, "Not a saved game: %s", file.path())
        null
    }
}
