package com.telralor.game.model.game.region;

public interface LoadCallback {
}
