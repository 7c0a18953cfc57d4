package com.zalrovan.seabattle.bluetooth

import com.zalrovan.seabattle.bluetooth.base.DataCompressor
import java.util.zip.DataFormatException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The compression a device may put on what it sends, and its undoing on the other side. */
class DataCompressorTest {

    /**
     * Without a limit, a decompress that waits for more of the cut input instead of throwing would
     * hang the run.
     */
    @Test(timeout = 10_000)
    fun aMessageComesBackWholeAndACutOneIsRefused() {
        // 31 bytes repeated 100 times: 3,100 bytes.
        val message = "bomb_data,FIRST_PLAYER,HIT,3,7;".repeat(100).toByteArray()
        val sent = DataCompressor.Companion.compress(message)
        assertArrayEquals(message, DataCompressor.Companion.decompress(sent))
        // a read that ends in the middle of the compressed bytes
        assertThrows(DataFormatException::class.java) { DataCompressor.Companion.decompress(sent.copyOf(sent.size / 2)) }
    }
}
