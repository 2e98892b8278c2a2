// Stand-in for Palladium's EnergyBar: a named value between 0 and a maximum, held per power of an entity.
package net.threetag.palladium.power.energybar;

public class EnergyBar {
    private int value;
    private int max;

    public EnergyBar(int max) {
        this.max = Math.max(0, max);
    }

    public int get() { return value; }

    public int getMax() { return max; }

    public void set(int value) { this.value = Math.max(0, Math.min(max, value)); }

    public void setMax(int max) {
        this.max = Math.max(0, max);
        set(value);
    }
}
