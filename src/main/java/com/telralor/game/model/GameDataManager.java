package com.telralor.game.model;

public class GameDataManager {
}
