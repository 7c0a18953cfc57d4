package com.zalrovan.seabattle.bluetooth.online

/**
 * The battle room state as the server publishes it: "state" holds the ordinal of a [MessageType]
 * (absent while the room waits for its second player), "firstPlayerId"/"secondPlayerId" the client ids of the two players.
 */
data class ServerMessage(val type: MessageType?, val firstPlayerId: String?, val secondPlayerId: String?) {

    enum class MessageType {
        GAME, LOST_PLAYER, GAME_OVER
    }

    companion object {
        fun from(state: Map<String, Any?>?): ServerMessage {
            val type = (state?.get("state") as? Number)?.toInt()?.let { MessageType.values().getOrNull(it) }
            return ServerMessage(type, state?.get("firstPlayerId") as? String, state?.get("secondPlayerId") as? String)
        }
    }
}
