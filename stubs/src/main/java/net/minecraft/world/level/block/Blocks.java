// Stand-in for Minecraft's Blocks: only the members corewithstuff calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Every constant is a plain Block with no behaviour of its own, so these blocks differ only by
 * identity, not by the shapes, hardness or actions Minecraft's have; air alone gets one extra
 * property call.
 */
public class Blocks {
    /** Air: the state of every position nothing was placed at. */
    public static final Block f_50016_ = new Block(BlockBehaviour.Properties.m_284310_().m_60910_());
    public static final Block f_152468_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_152475_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_152492_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_152598_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_220859_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_220860_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_220861_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_49990_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_49991_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_49992_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_49996_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50041_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50058_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50062_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50069_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50075_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50080_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50081_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50082_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50083_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50084_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50123_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50126_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50139_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50140_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50141_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50142_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50144_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50166_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50174_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50201_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50222_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50255_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50257_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50261_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50265_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50273_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50327_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50330_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50386_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50440_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50446_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50450_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50489_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50542_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50567_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50569_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50652_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50681_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50682_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50683_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50684_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50701_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50723_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50724_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50752_ = new Block(BlockBehaviour.Properties.m_284310_());
}
