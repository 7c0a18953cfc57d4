package com.zalrovan.seabattle

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle

/**
 * Where saved games are kept: the game's folder on the external storage.
 */
object Storage {
    fun savesDirectory(): FileHandle = Gdx.files.external("SeaBattle")
}
