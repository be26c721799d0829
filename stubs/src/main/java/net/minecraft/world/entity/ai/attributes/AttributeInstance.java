// Stand-in for the game (Minecraft 1.20.1), which can't be had here: an entity's value of one attribute.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.baseValue = baseValue;
    }

    public double getValue() {
        // Base only; the game also applies modifiers.
        return baseValue;
    }

    /** setBaseValue(double). */
    public void m_22100_(double value) {
        this.baseValue = value;
    }
}
