// Stand-in for Minecraft's NumericTag (host API): only the members the mod and the other stand-ins call.
package net.minecraft.nbt;

/** An immutable number tag; tags of the same type and value are equal. */
public abstract class NumericTag implements Tag {

    public abstract Number getAsNumber();

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && other.getId() == getId() && other.getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
