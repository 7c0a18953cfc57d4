/*
 * Turns a received command into a message object. It picks the codec whose type constant matches
 * commandName, and that codec decodes the command text. Six type names are recognised. For any
 * other name no codec is created and the result is null.
 */
package com.zalrovan.seabattle.bluetooth;

import com.zalrovan.seabattle.bluetooth.messages.BellMessage;
import com.zalrovan.seabattle.bluetooth.messages.BombMessage;
import com.zalrovan.seabattle.bluetooth.messages.ChatMessage;
import com.zalrovan.seabattle.bluetooth.messages.PauseMessage;
import com.zalrovan.seabattle.bluetooth.messages.PlaceShipsMessage;
import com.zalrovan.seabattle.bluetooth.messages.TossMessage;
import com.zalrovan.seabattle.bluetooth.protocol.ByteCodec;
import com.zalrovan.seabattle.bluetooth.protocol.MessageFactory;

public final class BluetoothMessageFactory extends MessageFactory {

    @Override
    public ByteCodec.CacheKey createMessage(String commandName, String command) {

        ByteCodec payload;
        // A switch on a String throws NullPointerException when commandName is null, before the
        // default branch is reached.
        switch (commandName) {
            case TossMessage.TYPE_TOSS_DATA:
                payload = new TossMessage();
                break;
            case BellMessage.TYPE_BELL_DATA:
                payload = new BellMessage();
                break;
            case PauseMessage.TYPE_PAUSE_DATA:
                payload = new PauseMessage();
                break;
            case BombMessage.TYPE_BOMB_DATA:
                payload = new BombMessage();
                break;
            case PlaceShipsMessage.TYPE_PLACE_SHIPS:
                payload = new PlaceShipsMessage();
                break;
            case ChatMessage.TYPE_CHAT_DATA:
                payload = new ChatMessage();
                break;
            default:
                payload = null;
        }
        // Each call builds a new codec instance, and whatever decode returns is passed back
        // unchanged.
        return payload != null ? payload.decode(command) : null;
    }
}
