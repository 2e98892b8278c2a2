// Stand-in for Minecraft's ContainerLevelAccess: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
    ContainerLevelAccess f_39287_ = new ContainerLevelAccess() {
        @Override
        public <T> java.util.Optional<T> m_6721_(java.util.function.BiFunction<net.minecraft.world.level.Level, net.minecraft.core.BlockPos, T> function) {
            return java.util.Optional.empty();
        }
    };

    static ContainerLevelAccess m_39289_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public <T> java.util.Optional<T> m_6721_(java.util.function.BiFunction<net.minecraft.world.level.Level, net.minecraft.core.BlockPos, T> function) {
                return java.util.Optional.ofNullable(function.apply(level, pos));
            }
        };
    }

    <T> java.util.Optional<T> m_6721_(java.util.function.BiFunction<net.minecraft.world.level.Level, net.minecraft.core.BlockPos, T> function);

    default <T> T m_39299_(java.util.function.BiFunction<net.minecraft.world.level.Level, net.minecraft.core.BlockPos, T> function, T defaultValue) {
        return m_6721_(function).orElse(defaultValue);
    }
}
