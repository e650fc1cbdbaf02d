// Stand-in for Minecraft's ListTag (host API): only the members the mod and the other stand-ins call.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** A list of tags; it equals any list with equal elements in the same order. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public String toString() {
        return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
