package com.zalrovan.seabattle.bluetooth

import com.zalrovan.seabattle.bluetooth.online.ServerMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The online room's state, as the game reads it. */
class ServerMessageTest {

    @Test
    fun theRoomStateIsReadByItsOrdinals() {
        // State 0 reads as GAME, by MessageType's ordinal.
        val game = ServerMessage.from(linkedMapOf("state" to 0, "firstPlayerId" to "p1", "secondPlayerId" to "p2"))
        assertEquals(ServerMessage(ServerMessage.MessageType.GAME, "p1", "p2"), game)
        assertEquals(ServerMessage.MessageType.LOST_PLAYER, ServerMessage.from(linkedMapOf("state" to 1)).type)
        // A Long state (2L) is read like an Int one.
        assertEquals(ServerMessage.MessageType.GAME_OVER, ServerMessage.from(linkedMapOf("state" to 2L)).type)
        // a room still waiting for its second player has no state yet
        assertNull(ServerMessage.from(linkedMapOf("firstPlayerId" to "p1")).type)
        // A null map gives a message with no type rather than throwing.
        assertNull(ServerMessage.from(null).type)
    }
}
