package com.telralor.game.data.game;

public class GameConstants {
}
