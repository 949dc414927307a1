package com.telralor.game.data.game.callback;

public interface DataCallback {
}
