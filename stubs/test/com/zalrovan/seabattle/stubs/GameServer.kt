// Stand-in for the game server (a Colyseus server with the game's "battle" room; a game's server is not rebuilt here):
// on a free local port, it keeps "battle" rooms with their name and password, refuses a wrong password with a 401,
// puts both players' ids into the room's state once the second has joined, relays each command under
// "command/:id/:time", and tells the other player when one leaves. It speaks the wire of the client's replacement
// (stubs/e/a): msgpack maps over a WebSocket.
package com.zalrovan.seabattle.stubs

import com.zalrovan.seabattle.bluetooth.online.ServerMessage
import e.a.a
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class GameServer : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {

    private class Room(val id: String, val type: String, val name: Any?, val password: String?) {
        /** Each player's socket, with the name it asked for the room under. */
        val players = LinkedHashMap<WebSocket, String>()
        val state = LinkedHashMap<String, Any?>()
    }

    private val rooms = LinkedHashMap<String, Room>()
    private val ids = HashMap<WebSocket, String>()
    private var count = 0
    private val started = CountDownLatch(1)
    // not the server itself, which stop() holds while the sockets close
    private val lock = Any()

    /** Starts it; the address its clients connect to. */
    fun open(): String {
        isReuseAddr = true
        start()
        started.await()
        return "ws://127.0.0.1:$port"
    }

    override fun onStart() = started.countDown()

    override fun onOpen(socket: WebSocket, handshake: ClientHandshake) = synchronized(lock) {
        val id = "player${++count}"
        ids[socket] = id
        socket.send(a.pack(mapOf("op" to "id", "id" to id)))
    }

    override fun onMessage(socket: WebSocket, message: String) {}

    @Suppress("UNCHECKED_CAST")
    override fun onMessage(socket: WebSocket, bytes: ByteBuffer) = synchronized(lock) {
        val data = ByteArray(bytes.remaining()).also { bytes.get(it) }
        val message = a.unpack(data) as Map<String, Any?>
        val name = message["name"] as String
        when (message["op"]) {
            "rooms" -> socket.send(a.pack(mapOf("op" to "rooms", "rooms" to rooms.values
                .filter { it.type == name && it.players.size < 2 }
                .map { mapOf("roomId" to it.id, "clients" to it.players.size, "maxClients" to 2,
                    "metadata" to mapOf("name" to it.name, "password" to it.password)) })))
            "join" -> join(socket, name, message["options"] as Map<String, Any?>? ?: emptyMap())
            "send" -> {
                val room = rooms.values.firstOrNull { socket in it.players } ?: return@synchronized
                val sent = message["data"] as Map<String, Any?>
                val command = sent["command"]
                if (command != null) {
                    val time = System.nanoTime().toString()
                    val commands = room.state.getOrPut("command") { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>
                    (commands.getOrPut(ids[socket]!!) { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>)[time] = command
                    patch(room, "command/${ids[socket]}/$time", "add", command)
                }
                ((sent["state"] as? Map<String, Any?>)?.get("state"))?.let {
                    room.state["state"] = it
                    patch(room, "state", "replace", it)
                }
            }
            "leave" -> leave(socket)
        }
    }

    private fun join(socket: WebSocket, name: String, options: Map<String, Any?>) {
        val room = if (options["create"] == true) {
            Room("room${++count}", name, options["name"], options["password"] as String?).also { rooms[it.id] = it }
        } else {
            rooms[name]
        }
        val error = when {
            room == null || room.players.size >= 2 -> "404 the room is not open"
            !room.password.isNullOrEmpty() && room.password != options["password"] -> "401 wrong password"
            else -> null
        }
        if (error != null) {
            socket.send(a.pack(mapOf("op" to "error", "name" to name, "message" to error)))
            return
        }
        room!!.players[socket] = name
        socket.send(a.pack(mapOf("op" to "joined", "name" to name, "roomId" to room.id, "state" to room.state)))
        if (room.players.size == 2) {
            val (first, second) = room.players.keys.map { ids[it] }
            room.state["firstPlayerId"] = first
            room.state["secondPlayerId"] = second
            room.state["state"] = ServerMessage.MessageType.GAME.ordinal
            patch(room, "state", "add", room.state["state"])
        }
    }

    private fun leave(socket: WebSocket) {
        val room = rooms.values.firstOrNull { socket in it.players } ?: return
        val name = room.players.remove(socket)
        if (socket.isOpen) socket.send(a.pack(mapOf("op" to "left", "name" to name)))
        if (room.players.isEmpty()) {
            rooms.remove(room.id)
        } else if (room.state["state"] != ServerMessage.MessageType.GAME_OVER.ordinal) {
            room.state["state"] = ServerMessage.MessageType.LOST_PLAYER.ordinal
            patch(room, "state", "replace", room.state["state"])
        }
    }

    /** One change of the room's state, with the state as it now is, to each of its players. */
    private fun patch(room: Room, path: String, operation: String, value: Any?) {
        for ((player, name) in room.players) {
            player.send(a.pack(mapOf("op" to "patch", "name" to name, "roomId" to room.id,
                "changes" to listOf(mapOf("path" to path, "operation" to operation, "value" to value)), "state" to room.state)))
        }
    }

    override fun onClose(socket: WebSocket, code: Int, reason: String?, remote: Boolean) = synchronized(lock) {
        leave(socket)
        ids.remove(socket)
        Unit
    }

    override fun onError(socket: WebSocket?, e: Exception) {
        println("game server: $e")
    }
}
