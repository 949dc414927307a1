package com.telralor.game.manager.data.game;

public class Game {
}
