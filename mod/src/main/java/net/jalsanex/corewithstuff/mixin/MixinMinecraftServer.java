package net.jalsanex.corewithstuff.mixin;

import net.minecraft.Util;
import net.minecraft.server.MinecraftServer;
import net.jalsanex.corewithstuff.time.GlobalTimeManager;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(MinecraftServer.class)
public abstract class MixinMinecraftServer {
    
    /**
     * This shadows the server's next-tick deadline, the field the redirect target names
     * nextTickTime.
     */
    @Shadow private long f_129726_;
    @Shadow public abstract int m_129921_();

    //Redirects vanilla's timing loop into our custom logic.
    @Redirect(
        method = "runServer",
        at = @At(value = "FIELD", target = "Lnet/minecraft/server/MinecraftServer;nextTickTime:J", opcode = Opcodes.PUTFIELD)
    )
    private void corewithstuff$redirectNextTickTime(MinecraftServer instance, long valueToAssign) {
        // With a positive tickRate, the tick interval becomes 1000 / tickRate ms, so 40 gives 25
        // ms. Otherwise the vanilla assignment is kept.
        if (GlobalTimeManager.tickRate > 0.0f) {
            long customMs = (long) (1000.0f / GlobalTimeManager.tickRate);
            
            // While the shadowed counter is 0, the deadline is anchored to the current time. After
            // that it is advanced by one interval per assignment, except that vanilla's overload
            // skip-ahead (a jump larger than its 50 ms step) is kept as assigned.
            if (this.m_129921_() == 0) {
                this.f_129726_ = Util.m_137550_() + customMs;
            } else if (valueToAssign - this.f_129726_ > 50L) {
                this.f_129726_ = valueToAssign;
            } else {
                this.f_129726_ += customMs;
            }
        } else {
            this.f_129726_ = valueToAssign;
        }
    }
}
