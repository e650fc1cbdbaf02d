package com.dorrinex.menu;

/** Selects which widget set a part screen draws. */
public enum PartKind {
    ENGINE,
    SUSPENSION,
    STEERING_WHEEL
}
