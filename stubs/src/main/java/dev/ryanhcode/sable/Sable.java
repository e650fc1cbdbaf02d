// Stand-in for Sable's entry point (host API): only the helper the mod calls.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SableHelper;

public final class Sable {
    public static final SableHelper HELPER = new SableHelper();

    private Sable() {
    }
}
