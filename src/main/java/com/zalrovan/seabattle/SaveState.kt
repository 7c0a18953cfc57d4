package com.zalrovan.seabattle

import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.utils.GdxRuntimeException
import com.zalrovan.seabattle.ui.BombImage
import com.zalrovan.seabattle.ui.ShipActor
import com.zalrovan.seabattle.util.HistoryStack
import timber.log.Timber
import java.io.IOException

/**
 * Writes a battle to a save file: both fleets and every bomb so far, oldest first. Without a file it
 * writes the autosave, "autosave" in [Storage.savesDirectory].
 *
 * The file is plain text, one record a line, words split by one space, enums by their names:
 * ```
 * sea_battle_save 1
 * first <ShipClass> <Orientation> <column> <row>
 * second <ShipClass> <Orientation> <column> <row>
 * bomb <UserRole> <CellResult> <column> <row>
 * ```
 * The first line is the header with the format's version; the `first` and `second` lines are the ships
 * of the first and second player's field; the `bomb` lines are the bomb history in the order it was
 * pushed, so the last line is the last bomb.
 */
class SaveState(private val file: FileHandle = Storage.savesDirectory().child(AUTOSAVE)) {

    /**
     * A battle as it is saved: the ships of each player's field and the bombs dropped, oldest at the bottom.
     */
    data class BattleSnapshot(
        val firstShips: List<ShipActor.ShipCharacteristics>,
        val secondShips: List<ShipActor.ShipCharacteristics>,
        val stack: HistoryStack<BombImage.BombCharacteristics>
    )

    /**
     * Writes [snapshot] over the file. Returns false if it could not be written.
     */
    fun save(snapshot: BattleSnapshot): Boolean {
        val text = buildString {
            append(HEADER).append('\n')
            snapshot.firstShips.forEach { appendShip(FIRST, it) }
            snapshot.secondShips.forEach { appendShip(SECOND, it) }
            // a sink is not written: the hit that sank the ship sinks it again when the file is read
            snapshot.stack.filter { it.result != BombImage.BombCharacteristics.CellResult.DESTROY }.forEach {
                append(BOMB).append(' ').append(it.userRole.name).append(' ').append(it.result.name)
                    .append(' ').append(it.indexX).append(' ').append(it.indexY).append('\n')
            }
        }
        return try {
            file.writeString(text, false, "UTF-8")
            true
        } catch (e: GdxRuntimeException) {
            Timber.e(e, "Could not save the game to %s", file.path())
            false
        } catch (e: IOException) {
            Timber.e(e, "Could not save the game to %s", file.path())
            false
        }
    }

    private fun StringBuilder.appendShip(fleet: String, ship: ShipActor.ShipCharacteristics) {
        append(fleet).append(' ').append(ship.shipClass.name).append(' ').append(ship.orientation.name)
            .append(' ').append(ship.indexX).append(' ').append(ship.indexY).append('\n')
    }

    companion object {
        private const val AUTOSAVE = "autosave"
        const val HEADER = "sea_battle_save 1"
        const val FIRST = "first"
        const val SECOND = "second"
        const val BOMB = "bomb"
    }
}
