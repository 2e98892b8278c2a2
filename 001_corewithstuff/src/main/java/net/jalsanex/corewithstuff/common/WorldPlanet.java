package net.jalsanex.corewithstuff.common;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * A planet shown in a space dimension; destination is the dimension entered on landing.
 */
public class WorldPlanet {
    public final ResourceLocation destination;
    public final ResourceLocation texture;
    public final double x, y, z;
    public final float size;
    public final List<PlanetRing> rings;
    
    // Atmosfer Desteği
    public final int atmosphereColor;
    public final float atmosphereThickness;
    
    // Eğim ve dönüş hızı
    public final float tiltX, tiltY, rotationSpeed;
    
    // Yıldız / Güneş Desteği
    public final boolean emissive;
    public final int glowColor;
    public final float glowRadius;

    // DİNAMİK ZİNCİR DESTEĞİ (Planetary Tree Data)
    public final ResourceLocation orbitingPlanet; 
    /**
     * Degrees per second; for example, 36 makes one orbit every 10 seconds.
     */
    public final float orbitSpeed; // Derece / Saniye hızı
    public final float orbitRadius; // Merkezden uzaklık

    public WorldPlanet(ResourceLocation destination, ResourceLocation texture, double x, double y, double z, 
                       float size, List<PlanetRing> rings, 
                       int atmosphereColor, float atmosphereThickness, 
                       float tiltX, float tiltY, float rotationSpeed, 
                       boolean emissive, int glowColor, float glowRadius,
                       ResourceLocation orbitingPlanet, float orbitSpeed, float orbitRadius) {
        this.destination = destination;
        this.texture = texture;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
        this.rings = rings;
        this.atmosphereColor = atmosphereColor;
        this.atmosphereThickness = atmosphereThickness;
        this.tiltX = tiltX;
        this.tiltY = tiltY;
        this.rotationSpeed = rotationSpeed;
        this.emissive = emissive;
        this.glowColor = glowColor;
        this.glowRadius = glowRadius;
        this.orbitingPlanet = orbitingPlanet;
        this.orbitSpeed = orbitSpeed;
        this.orbitRadius = orbitRadius;
    }
    
    // Zamana bağlı olarak anlık (Dinamik 3D) konumu hesaplar
    public Vec3 getDynamicPosition(long timeMillis, List<WorldPlanet> allPlanets) {
        // No parent or no radius means a fixed position at x, y, z.
        if (orbitingPlanet == null || orbitRadius <= 0.0f) return new Vec3(x, y, z);
        
        WorldPlanet parent = null;
        for (WorldPlanet p : allPlanets) {
            if (p.destination.equals(orbitingPlanet)) {
                parent = p;
                break;
            }
        }
        // A parent that is not in the list also gives the fixed position.
        if (parent == null) return new Vec3(x, y, z);
        
        // Ebeveynin zincirini de hesapla (İç içe geçmiş döngüler için)
        Vec3 parentPos = parent.getDynamicPosition(timeMillis, allPlanets);
        
        // Bu halkanın o anki 3D yörüngesi
        double angleDeg = (timeMillis / 1000.0) * orbitSpeed % 360.0;
        double angleRad = Math.toRadians(angleDeg);
        
        double offsetX = Math.cos(angleRad) * orbitRadius;
        double offsetZ = Math.sin(angleRad) * orbitRadius;
        
        // x, y, z act as an offset added on top of the orbit point around the parent.
        return parentPos.add(offsetX + x, y, offsetZ + z);
    }
}
