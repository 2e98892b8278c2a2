/*
 * Carves a round pit into the terrain around the feature origin and scatters rim blocks on the
 * ground around its edge.
 */
package net.jalsanex.corewithstuff.worldgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.jalsanex.corewithstuff.block.ModBlocks;

public class CraterFeature extends Feature<NoneFeatureConfiguration> {
    public CraterFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // The rim block exists only when space travel is requested; without it nothing is placed.
        if (ModBlocks.COBBLED_MOON_STONE == null) return false;
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        RandomSource random = context.m_225041_();

        // Radius ranges from 5 to 16 inclusive, keeping writes within the neighbouring chunks.
        int radius = random.m_188503_(12) + 5;
        // Columns qualify when x² + z² ≤ radius², so the pit is a disc.
        int radiusSquared = radius * radius;

        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState rimBlock = ModBlocks.COBBLED_MOON_STONE.get().m_49966_();

        boolean placedAny = false;

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int distanceSquared = (x * x) + (z * z);
                if (distanceSquared <= radiusSquared) {
                    // Basit bir dairesel çukur profili oluşturma
                    int depth = (int) (Math.sqrt(radiusSquared - distanceSquared) * 0.45);

                    for (int y = 2; y >= -depth; y--) {
                        BlockPos targetPos = origin.m_7918_(x, y, z);

                        // The rim band is the outer ring where x² + z² ≥ r² − 1.5r; for r = 10
                        // that is 85 through 100. Only y from 0 to 2 in that ring gets rim blocks,
                        // while lower cells in the same columns are still carved by the else
                        // branch.
                        if (distanceSquared >= radiusSquared - (radius * 1.5) && y >= 0 && y <= 2) {
                            // Kenarlara küçük çakıllar dağıt
                            if (random.m_188501_() < 0.4f) {
                                if (!level.m_8055_(targetPos.m_7495_()).m_60795_() && level.m_8055_(targetPos).m_60795_()) {
                                    level.m_7731_(targetPos, rimBlock, 2);
                                }
                            }
                        } else if (y <= 0) {
                            // Çukurun içini hava ile boşalt
                            level.m_7731_(targetPos, air, 2);
                        }
                    }
                    // The origin column always has distance 0, so every call that reaches the loop
                    // returns true.
                    placedAny = true;
                }
            }
        }
        return placedAny;
    }
}
