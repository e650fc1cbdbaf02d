package com.dorrinex.menu;

import java.util.List;

import net.minecraft.network.chat.Component;

/** Implemented by block entities that open a part screen. */
public interface PartPanel {
    PartKind partKind();

    /** The status lines shown on the part screen, computed server-side. */
    List<Component> statusLines();
}
