// Stand-in for the second online player (another phone in the lobby; a second player is not rebuilt): on the client's
// replacement (stubs/e/a), it creates a password-protected "battle" room or joins one, then plays as [OtherPlayer]
// through the room's commands, and, when told, leaves.
package com.zalrovan.seabattle.stubs

import e.a.a
import e.a.c_2
import e.a.e.b_2
import e.a.e.e_2

/** The other player, on the game server at [server]; the one who creates the room tosses. */
class SecondPlayer(server: String) : OtherPlayer("second player", false) {
    private val client = a(server, null, null, null, 0, null)
    private var room: c_2? = null

    /** Creates a room named [name] with [password]. */
    fun create(name: String, password: String?) = act {
        hosts = true
        enter(client.join("battle", linkedMapOf("create" to true, "name" to name, "password" to password)), "has created the room \"$name\"")
    }

    /** Joins the room named [name] ("*": the first one listed) with [password]. */
    fun join(name: String, password: String?) = act {
        client.getAvailableRooms("battle") { rooms, _ ->
            val found = rooms.firstOrNull { name == "*" || it.d.asMapValue().map().values.any { value -> value.toString() == name } }
            act {
                if (found == null) say("finds no room \"$name\"")
                else enter(client.join(found.c, linkedMapOf("create" to false, "password" to password)), "has joined the room")
            }
        }
    }

    /** Leaves the room, as when the other player goes away. */
    fun leave() = act {
        say("leaves")
        room?.leave()
        over = true
    }

    /** Plays in [joined], saying [done] once the server has let it in. */
    private fun enter(joined: c_2, done: String) {
        room = joined
        joined.a("command/:id/:time", object : e_2() {
            override fun a(change: b_2) {
                val bytes = change.c as? ByteArray ?: return
                if (change.b != "remove" && change.a["id"] != client.id) received(bytes, bytes.size)
            }
        })
        joined.j(object : c_2.c_3() {
            override fun a(e: Exception) = say("is refused: ${e.message}")
            override fun b() = say(done)
        })
    }

    override fun transmit(bytes: ByteArray) {
        room?.t(mapOf("command" to bytes))
    }
}
