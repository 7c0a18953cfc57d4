/*
 * Rebuilds a SaveState.BattleSnapshot from a save file. A wrong first line gives null. Each later
 * line is sorted by its first word into the first fleet, the second fleet or the bomb stack. Bombs
 * are pushed in file order, so the last bomb ends up on top. Any failure is caught and logged and
 * also gives null.
 */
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
        // Blank lines are dropped, so a trailing newline never becomes an empty record.
        val lines = file.readString("UTF-8").lines().filter { it.isNotBlank() }
        if (lines.firstOrNull() != SaveState.HEADER) null else {
            val first = ArrayList<ShipActor.ShipCharacteristics>()
            val second = ArrayList<ShipActor.ShipCharacteristics>()
            val stack = HistoryStack<BombImage.BombCharacteristics>()
            for (line in lines.drop(1)) {
                // Records need five words. A shorter line throws IndexOutOfBoundsException, which
                // the catch turns into null.
                val words = line.split(' ')
                when (words[0]) {
                    // For example, "first FOUR_DECK <Orientation> 2 3" adds a four-deck ship at
                    // column 2, row 3 to the first fleet.
                    SaveState.FIRST, SaveState.SECOND -> (if (words[0] == SaveState.FIRST) first else second).add(
                            ShipActor.ShipCharacteristics(BattleRules.ShipClass.valueOf(words[1]),
                                    ShipActor.Orientations.Orientation.valueOf(words[2]), words[3].toInt(), words[4].toInt()))
                    SaveState.BOMB -> stack.push(BombImage.BombCharacteristics(BattleRules.UserRole.valueOf(words[1]),
                            BombImage.BombCharacteristics.CellResult.valueOf(words[2]), words[3].toInt(), words[4].toInt()))
                    else -> throw IllegalArgumentException(line)
                }
            }
            SaveState.BattleSnapshot(first, second, stack)
        }
    } catch (e: Exception) {
        // Catches unreadable files, unknown enum names, bad numbers and unknown record words.
        Timber.e(e, "Not a saved game: %s", file.path())
        null
    }
}
