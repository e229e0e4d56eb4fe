package com.ixlalia.mixtapes.views;

/**
 * Direction of the last scroll when the finger is lifted: content moved up (scroll offset grew),
 * down, or not at all.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
