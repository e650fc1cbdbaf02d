package com.dorrinex.vehicle;

import java.util.Collection;
import java.util.UUID;

/**
 * A part that couples its own sub-level with other sub-levels at runtime. Reporting those peers
 * lets them be treated as belonging to the same car.
 */
public interface SubLevelBridge {

    /**
     * The sub-levels this part is currently coupled with.
     *
     * @return ids of this part's current runtime peer sub-levels
     */
    Collection<UUID> bridgedSubLevels();
}
