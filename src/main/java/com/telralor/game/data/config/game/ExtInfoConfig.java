package com.telralor.game.data.config.game;

public class ExtInfoConfig {
}
