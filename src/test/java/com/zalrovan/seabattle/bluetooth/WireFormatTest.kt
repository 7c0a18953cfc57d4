/*
 * Checks the text form of the messages two devices exchange. ByteCodec.encode turns a list of
 * message data into bytes. BluetoothMessageFactory.pullContent reads them back from a buffer up to
 * a given length and leaves out unknown or malformed commands.
 */
package com.zalrovan.seabattle.bluetooth

import com.zalrovan.seabattle.BattleRules.ShipClass
import com.zalrovan.seabattle.BattleRules.UserRole
import com.zalrovan.seabattle.bluetooth.messages.BellMessage
import com.zalrovan.seabattle.bluetooth.messages.ChatMessage
import com.zalrovan.seabattle.bluetooth.messages.PauseMessage
import com.zalrovan.seabattle.bluetooth.messages.TossMessage
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics
import com.zalrovan.seabattle.ui.BombImage.BombCharacteristics.CellResult
import com.zalrovan.seabattle.ui.ShipActor.Orientations.Orientation
import com.zalrovan.seabattle.ui.ShipActor.ShipCharacteristics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The messages two devices exchange, as bytes and back. */
class WireFormatTest {

    @Test
    fun eachMessageComesBackAsSent() {
        // One message of each kind. The chat text holds ';' and ',', the format's separators, plus
        // a backslash, and still comes back whole.
        val sent = listOf(
            TossMessage.TossData(UserRole.SECOND_PLAYER, true),
            BellMessage.BellData(true),
            PauseMessage.PauseData(false),
            BombCharacteristics(UserRole.FIRST_PLAYER, CellResult.HIT, 3, 7),
            ShipCharacteristics(ShipClass.THREE_DECK, Orientation.VERTICAL, 0, 9),
            ChatMessage.ChatData("Hi; a, b \\ c", false, 1234L)
        )
        // the byte a device sends once connected comes first; what follows the length given is an older read
        val bytes = byteArrayOf(3) + ByteCodec.encode(sent)!!
        // The bytes past the given length, here a whole bell command, are not read.
        val buffer = bytes + "bell_data,false;".toByteArray()
        assertEquals(sent, BluetoothMessageFactory().pullContent(buffer, bytes.size))
    }

    @Test
    fun unknownOrBrokenCommandsAreLeftOut() {
        // Only toss_data decodes. score_data is unknown, bell_data lacks its value, and bomb_data
        // has x where its role goes.
        val text = "score_data,1;bell_data;toss_data,FIRST_PLAYER,true;bomb_data,x,HIT,1,2;"
        assertEquals(listOf(TossMessage.TossData(UserRole.FIRST_PLAYER, true)),
            BluetoothMessageFactory().pullContent(text.toByteArray(), text.length))
        // An empty list encodes to null rather than to empty bytes.
        assertNull(ByteCodec.encode(emptyList<ByteCodec.CacheKey>()))
    }
}
