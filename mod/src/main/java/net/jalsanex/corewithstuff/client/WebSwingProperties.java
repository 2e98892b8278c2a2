package net.jalsanex.corewithstuff.client;

/**
 * Plain tuning values with defaults; none of them are checked here.
 */
public class WebSwingProperties {
    // --- Varsayılan Değerler ---
    public double maxReach = 80.0;         // Arayabileceği en uzak mesafe
    public double scrollSpeed = 1.2;       // İpi ne hızla toplayıp/açacağı (Scroll Speed)

    // Fizik Ayarları
    public double pendulumPull = 0.35;     // Aşağı sarkarkenki peş peşe sarkma (Salınım) çekme kuvveti
    public double flipBoost = 1.2;         // Zirveye çıkınca takla atarken aldığı hızlanma (Momentum Burst)
    public double maxSpeed = 4.5;          // Maksimum uçma hızı (Hard Cap Speed)
    public double gravityPull = 0.07;      // Serbest düşme çekimi

    // Görsel ve Ses Ayarları
    public String ropeColorHex = "#FFFFFF";
    /**
     * The number of segments used to draw the rope.
     */
    public int segments = 15;
    public String shootSound = "minecraft:block.slime_block.place";
    public String flipSound = "minecraft:entity.phantom.flap";
}
