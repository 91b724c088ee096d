/*
 * Phases a game session can be in, from starting to finishing.
 */
package com.oblafen.sride.game;

public enum GameState
{
    STARTING, RUNNING, FINISHING, PAUSED, RESUMING
}
