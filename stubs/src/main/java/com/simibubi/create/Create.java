// Stand-in for Create's Create mod class (host API): only the redstone link network the mod joins.
package com.simibubi.create;

import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

public final class Create {
    public static final RedstoneLinkNetworkHandler REDSTONE_LINK_NETWORK_HANDLER = new RedstoneLinkNetworkHandler();

    private Create() {
    }
}
