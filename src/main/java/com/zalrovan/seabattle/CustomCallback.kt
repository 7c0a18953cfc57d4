package com.zalrovan.seabattle

import com.badlogic.gdx.backends.android.AndroidFragmentApplication

/**
 * What the game fragment needs of its activity: the game to show, and a call once its view is made.
 */
interface CustomCallback : AndroidFragmentApplication.Callbacks {
    /**
     * The game instance this fragment runs.
     */
    fun getGame(): SeaBattleGame

    /**
     * Receives the fragment itself; by this call its view has been made.
     */
    fun onFragmentReady(fragment: AndroidFragmentApplication)
}
