package com.telralor.game.model.game.region;

public class ServerRegionManager {
}
