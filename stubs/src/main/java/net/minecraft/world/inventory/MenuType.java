// Stand-in for Minecraft's MenuType (host API): a bare menu type, named by menu constructors.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
