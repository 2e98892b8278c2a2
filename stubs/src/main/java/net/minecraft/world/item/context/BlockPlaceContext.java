// Stand-in for Minecraft's BlockPlaceContext: only the members corewithstuff calls.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
    }

    /** Where the block goes: the clicked block when it can be replaced, else the one against the clicked face. */
    @Override
    public net.minecraft.core.BlockPos m_8083_() {
        net.minecraft.core.BlockPos clicked = super.m_8083_();
        return m_43725_().m_8055_(clicked).m_247087_() ? clicked : clicked.m_121945_(m_43719_());
    }
}
