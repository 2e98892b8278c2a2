/*
 * Declares blocks for the corewithstuff namespace as deferred registry entries and, for most of
 * them, a matching block item in ModItems.ITEMS. Static fields initialize in source order when the
 * class loads, and each hands a Supplier to BLOCKS. That supplier builds the block only later,
 * when the registry is filled after register attaches BLOCKS to a mod event bus. Groups of blocks
 * are gated on GlobalFeatureScanner.isRequested with a feature key; a field whose key is not
 * requested holds null and nothing is registered under its name. Ores, slabs and stairs read
 * earlier entries through get() inside their suppliers, so the order of fields matters.
 */
package net.jalsanex.corewithstuff.block;

import java.util.function.Supplier;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SandBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.block.custom.AirlockFieldBlock;
import net.jalsanex.corewithstuff.block.custom.AirlockProjectorBlock;
import net.jalsanex.corewithstuff.block.custom.AlloySmelterBlock;
import net.jalsanex.corewithstuff.block.custom.AmalgamBlock;
import net.jalsanex.corewithstuff.block.custom.AnchorCoreBlock;
import net.jalsanex.corewithstuff.block.custom.BlockMixerBlock;
import net.jalsanex.corewithstuff.block.custom.ChargerBlock;
import net.jalsanex.corewithstuff.block.custom.ElevatorBlock;
import net.jalsanex.corewithstuff.block.custom.EnergyCableBlock;
import net.jalsanex.corewithstuff.block.custom.FabricatorBlock;
import net.jalsanex.corewithstuff.block.custom.GeneratorBlock;
import net.jalsanex.corewithstuff.block.custom.GravityGeneratorBlock;
import net.jalsanex.corewithstuff.block.custom.HologramStandBlock;
import net.jalsanex.corewithstuff.block.custom.OxygenGeneratorBlock;
import net.jalsanex.corewithstuff.block.custom.PlayerSensorBlock;
import net.jalsanex.corewithstuff.block.custom.PlushieBlock;
import net.jalsanex.corewithstuff.block.custom.SolarGeneratorBlock;
import net.jalsanex.corewithstuff.block.custom.SteelSlidingDoorBlock;
import net.jalsanex.corewithstuff.feature.GlobalFeatureScanner;
import net.jalsanex.corewithstuff.item.AmalgamBlockItem;
import net.jalsanex.corewithstuff.item.ModItems;

/**
 * Has only static members and no instance state, so loading the class is what queues every
 * registration below. Fields are read directly by other code, and the gated ones may be null.
 */
public class ModBlocks {
    /**
     * Declared first because every later initializer calls registerBlock or BLOCKS.register, and
     * static fields initialize in textual order; placed below any of them, it would still be null
     * when that initializer ran. Each name given to it is joined with the corewithstuff namespace,
     * and registering the same name twice throws at the register call.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "corewithstuff");

    /**
     * Goes through registerBlock, so it gets a BlockItem too. Its properties start from m_60926_
     * on Blocks.f_50440_, then set a SoundType field, a state function and the pair 0.6F and
     * 3600000.0F through m_60913_. The lambda ignores its argument, so every state of this block
     * yields 15.
     */
    public static final RegistryObject<Block> SPACE_BLOCK = registerBlock("space_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50440_).m_60918_(SoundType.f_56744_).m_60953_(state -> 15).m_60913_(0.6F, 3600000.0F)));

    /**
     * The state function reads the LIT property declared on AlloySmelterBlock: a state with LIT
     * true yields 13 and one with LIT false yields 0. The result therefore follows the block's own
     * state changes rather than staying fixed like SPACE_BLOCK's 15.
     */
    public static final RegistryObject<Block> ALLOY_SMELTER = registerBlock("alloy_smelter",
            () -> new AlloySmelterBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60953_(state -> state.m_61143_(AlloySmelterBlock.LIT) ? 13 : 0)
                    .m_60918_(SoundType.f_56726_)
                    .m_60955_()));

    /**
     * Starts from the same Blocks.f_50075_ base as most machine entries here, adds a SoundType
     * field and m_60955_, and has no feature gate, so it is registered with its item whenever the
     * class loads.
     */
    public static final RegistryObject<Block> GENERATOR_BLOCK = registerBlock("generator",
            () -> new GeneratorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * First gated entry. isRequested is evaluated once, with the key builtin/space_travel, while
     * the class initializes. When it returns false, the ternary yields null and nothing is added
     * to BLOCKS or ModItems.ITEMS. Any code reading OXYGEN_GENERATOR must check for null before
     * calling get().
     */
    public static final RegistryObject<Block> OXYGEN_GENERATOR = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("oxygen_generator",
            () -> new OxygenGeneratorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60918_(SoundType.f_56743_)
                    .m_60913_(5f, 6f)
                    .m_60999_()
                    .m_60955_())) : null;

    /**
     * Shares its whole property chain with OXYGEN_GENERATOR but carries no feature gate, so this
     * field and SOLAR_GENERATOR are never null.
     */
    public static final RegistryObject<Block> GRAVITY_GENERATOR = registerBlock("gravity_generator",
            () -> new GravityGeneratorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60918_(SoundType.f_56743_)
                    .m_60913_(5f, 6f)
                    .m_60999_()
                    .m_60955_()));

    /**
     * Each supplier builds its own Properties chain, so editing this entry's builder calls leaves
     * GRAVITY_GENERATOR unchanged even though the two chains read the same today.
     */
    public static final RegistryObject<Block> SOLAR_GENERATOR = registerBlock("solar_generator",
            () -> new SolarGeneratorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60918_(SoundType.f_56743_)
                    .m_60913_(5f, 6f)
                    .m_60999_()
                    .m_60955_()));

    /**
     * Plain Block instances with no subclass behaviour. Each one's properties come only from
     * m_60926_ on a vanilla Blocks field, and each gets a plain BlockItem through registerBlock.
     */
    public static final RegistryObject<Block> LEAD_BLOCK = registerBlock("lead_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)));

    /**
     * The ore and its deepslate counterpart start from different Blocks fields, f_49996_ and
     * f_152468_. Apart from that base, nothing separates them in this class.
     */
    public static final RegistryObject<Block> LEAD_ORE = registerBlock("lead_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_49996_)));

    public static final RegistryObject<Block> DEEPSLATE_LEAD_ORE = registerBlock("deepslate_lead_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152468_)));

    /**
     * Uses the same Blocks.f_152598_ base as RAW_MYTHRIL_BLOCK further down.
     */
    public static final RegistryObject<Block> RAW_LEAD_BLOCK = registerBlock("raw_lead_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152598_)));

    /**
     * Calls m_60999_ and m_60955_ but sets no SoundType, so the sound stays as the m_60926_ chain
     * left it on the f_50075_ base.
     */
    public static final RegistryObject<Block> ENERGY_CABLE = registerBlock("energy_cable",
            () -> new EnergyCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60999_()
                    .m_60955_()));

    /**
     * Unlike the generator and cable entries, it omits m_60955_. It keeps the m_60913_ pair 5f and
     * 6f used by the generators.
     */
    public static final RegistryObject<Block> CHARGER = registerBlock("charger",
            () -> new ChargerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60999_()
                    .m_60913_(5f, 6f)));

    /**
     * Starts from Blocks.f_50327_ rather than the f_50075_ base shared by the other machines, and
     * uses the same SoundType field as SPACE_BLOCK.
     */
    public static final RegistryObject<Block> HOLOGRAM_STAND = registerBlock("hologram_stand",
            () -> new HologramStandBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50327_)
                    .m_60918_(SoundType.f_56744_)
                    .m_60999_()
                    .m_60955_()));

    public static final RegistryObject<Block> SILVER_BLOCK = registerBlock("silver_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)));

    /**
     * Registered with BLOCKS.register directly instead of through registerBlock, so this class
     * adds no item named anchor_core to ModItems.ITEMS. Its base is Blocks.f_50069_, the same
     * field the moon stone variants use.
     */
    public static final RegistryObject<Block> ANCHOR_CORE = BLOCKS.register("anchor_core",
            () -> new AnchorCoreBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50069_)
                    .m_60913_(2f, 6f)
                    .m_60999_()
                    .m_60955_()));

    /**
     * Steel, titanium and mythril blocks repeat LEAD_BLOCK's pattern: a plain Block on the
     * f_50075_ base with a plain item.
     */
    public static final RegistryObject<Block> STEEL_BLOCK = registerBlock("steel_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)));

    public static final RegistryObject<Block> TITANIUM_BLOCK = registerBlock("titanium_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)));

    public static final RegistryObject<Block> MYTHRIL_BLOCK = registerBlock("mythril_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)));

    public static final RegistryObject<Block> RAW_MYTHRIL_BLOCK = registerBlock("raw_mythril_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152598_)));

    /**
     * Also bypasses registerBlock, so no item is created here for steel_sliding_door. Its
     * properties start from Blocks.f_50166_, with m_60955_ and m_60999_ added.
     */
    public static final RegistryObject<Block> STEEL_SLIDING_DOOR = BLOCKS.register("steel_sliding_door",
            () -> new SteelSlidingDoorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50166_)
                    .m_60955_()
                    .m_60999_()));

    /**
     * SandBlock takes an int before its properties, and 10983836 is passed through unchanged. Like
     * the rest of the moon set, this field is null unless builtin/space_travel is requested.
     */
    public static final RegistryObject<Block> MOON_SAND = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_sand",
            () -> new SandBlock(10983836, BlockBehaviour.Properties.m_60926_(Blocks.f_49992_)
                    .m_60918_(SoundType.f_56746_))) : null;

    /**
     * The sandstone, cut, smooth and chiseled variants all copy their properties from the same
     * Blocks.f_50062_ base and differ only in registry name.
     */
    public static final RegistryObject<Block> MOON_SANDSTONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_sandstone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50062_))) : null;

    public static final RegistryObject<Block> MOON_CUT_SANDSTONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_cut_sandstone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50062_))) : null;

    public static final RegistryObject<Block> MOON_SMOOTH_SANDSTONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_smooth_sandstone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50062_))) : null;

    public static final RegistryObject<Block> MOON_CHISELED_SANDSTONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_chiseled_sandstone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50062_))) : null;

    /**
     * Base for the moon ores, slab and stairs below, whose suppliers call MOON_STONE.get(). It
     * must stay above them and under the same feature key. Moved below them, their get() would run
     * before this entry is filled and throw; under a different key, they could meet a null field.
     */
    public static final RegistryObject<Block> MOON_STONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50069_).m_60999_())) : null;

    /**
     * Starts from Blocks.f_50652_ and is the base for the cobbled slab and stairs further down.
     */
    public static final RegistryObject<Block> COBBLED_MOON_STONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("cobbled_moon_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_))) : null;

    /**
     * Bricks, cracked bricks, chiseled stone and tiles all start from Blocks.f_50222_. Only bricks
     * and tiles later serve as bases for slabs and stairs.
     */
    public static final RegistryObject<Block> MOON_STONE_BRICKS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_stone_bricks",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    public static final RegistryObject<Block> CRACKED_MOON_STONE_BRICKS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("cracked_moon_stone_bricks",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    public static final RegistryObject<Block> CHISELED_MOON_STONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("chiseled_moon_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    public static final RegistryObject<Block> MOON_STONE_TILES = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_stone_tiles",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    /**
     * Properties come from m_60926_ applied to the registered MOON_STONE block rather than a
     * vanilla field. This supplier therefore works only after MOON_STONE's supplier has produced
     * its block, which holds because entries are registered in the order they were added.
     */
    public static final RegistryObject<Block> MOON_LEAD_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_lead_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()))) : null;

    /**
     * DropExperienceBlock receives a UniformInt built by m_146622_ with bounds 5 and 9. The coal,
     * redstone, emerald, lapis and diamond ores below use 0–2, 1–5, 3–7, 2–5 and 3–7. Lead, iron,
     * copper and gold stay plain Block instances with no range at all.
     */
    public static final RegistryObject<Block> MOON_MYTHRIL_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_mythril_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()), UniformInt.m_146622_(5, 9))) : null;

    public static final RegistryObject<Block> MOON_COAL_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_coal_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()), UniformInt.m_146622_(0, 2))) : null;

    public static final RegistryObject<Block> MOON_IRON_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_iron_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> MOON_COPPER_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_copper_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> MOON_GOLD_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_gold_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> MOON_REDSTONE_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_redstone_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()), UniformInt.m_146622_(1, 5))) : null;

    public static final RegistryObject<Block> MOON_EMERALD_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_emerald_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()), UniformInt.m_146622_(3, 7))) : null;

    public static final RegistryObject<Block> MOON_LAPIS_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_lapis_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()), UniformInt.m_146622_(2, 5))) : null;

    public static final RegistryObject<Block> MOON_DIAMOND_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_diamond_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()), UniformInt.m_146622_(3, 7))) : null;

    /**
     * Starts the pale set, which repeats the moon stone layout one for one: stone, cobbled,
     * bricks, cracked, chiseled and tiles, then the same nine ores with the same UniformInt
     * bounds.
     */
    public static final RegistryObject<Block> PALE_MOON_STONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50069_).m_60999_())) : null;

    public static final RegistryObject<Block> PALE_COBBLED_MOON_STONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_cobbled_moon_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_))) : null;

    public static final RegistryObject<Block> PALE_MOON_STONE_BRICKS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_stone_bricks",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    public static final RegistryObject<Block> PALE_CRACKED_MOON_STONE_BRICKS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_cracked_moon_stone_bricks",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    public static final RegistryObject<Block> PALE_CHISELED_MOON_STONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_chiseled_moon_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    public static final RegistryObject<Block> PALE_MOON_STONE_TILES = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_stone_tiles",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    /**
     * Reads PALE_MOON_STONE, not MOON_STONE. A line copied from the moon set without changing this
     * reference would give the pale ore the plain moon stone's properties while still registering
     * it under a pale name.
     */
    public static final RegistryObject<Block> PALE_MOON_LEAD_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_lead_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> PALE_MOON_MYTHRIL_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_mythril_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()), UniformInt.m_146622_(5, 9))) : null;

    public static final RegistryObject<Block> PALE_MOON_COAL_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_coal_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()), UniformInt.m_146622_(0, 2))) : null;

    public static final RegistryObject<Block> PALE_MOON_IRON_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_iron_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> PALE_MOON_COPPER_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_copper_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> PALE_MOON_GOLD_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_gold_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> PALE_MOON_REDSTONE_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_redstone_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()), UniformInt.m_146622_(1, 5))) : null;

    public static final RegistryObject<Block> PALE_MOON_EMERALD_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_emerald_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()), UniformInt.m_146622_(3, 7))) : null;

    public static final RegistryObject<Block> PALE_MOON_LAPIS_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_lapis_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()), UniformInt.m_146622_(2, 5))) : null;

    public static final RegistryObject<Block> PALE_MOON_DIAMOND_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_diamond_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()), UniformInt.m_146622_(3, 7))) : null;

    /**
     * Starts the dark set, a third copy of the same layout whose ores read DARK_MOON_STONE.get().
     * It has the same ordering and gating needs as MOON_STONE.
     */
    public static final RegistryObject<Block> DARK_MOON_STONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50069_).m_60999_())) : null;

    public static final RegistryObject<Block> DARK_COBBLED_MOON_STONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_cobbled_moon_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_))) : null;

    public static final RegistryObject<Block> DARK_MOON_STONE_BRICKS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_stone_bricks",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    public static final RegistryObject<Block> DARK_CRACKED_MOON_STONE_BRICKS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_cracked_moon_stone_bricks",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    public static final RegistryObject<Block> DARK_CHISELED_MOON_STONE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_chiseled_moon_stone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    public static final RegistryObject<Block> DARK_MOON_STONE_TILES = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_stone_tiles",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_))) : null;

    /**
     * As with the pale ores, each dark ore must name DARK_MOON_STONE here. All nine dark ores
     * depend on that one field being registered earlier.
     */
    public static final RegistryObject<Block> DARK_MOON_LEAD_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_lead_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> DARK_MOON_MYTHRIL_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_mythril_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()), UniformInt.m_146622_(5, 9))) : null;

    public static final RegistryObject<Block> DARK_MOON_COAL_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_coal_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()), UniformInt.m_146622_(0, 2))) : null;

    public static final RegistryObject<Block> DARK_MOON_IRON_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_iron_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> DARK_MOON_COPPER_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_copper_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> DARK_MOON_GOLD_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_gold_ore",
            () -> new Block(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> DARK_MOON_REDSTONE_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_redstone_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()), UniformInt.m_146622_(1, 5))) : null;

    public static final RegistryObject<Block> DARK_MOON_EMERALD_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_emerald_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()), UniformInt.m_146622_(3, 7))) : null;

    public static final RegistryObject<Block> DARK_MOON_LAPIS_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_lapis_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()), UniformInt.m_146622_(2, 5))) : null;

    public static final RegistryObject<Block> DARK_MOON_DIAMOND_ORE = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_diamond_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()), UniformInt.m_146622_(3, 7))) : null;

    /**
     * Slabs and stairs use the same key as their base blocks and are placed after them. Both the
     * slab's m_60926_ argument and the stair's base state read the base entry through get(), which
     * needs that entry filled first and the field not null.
     */
    public static final RegistryObject<Block> MOON_STONE_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_stone_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(MOON_STONE.get()))) : null;

    /**
     * StairBlock receives a Supplier for its base state rather than the state itself, so m_49966_
     * on MOON_STONE runs only when the stair asks for it. The properties argument, by contrast,
     * calls MOON_STONE.get() as soon as this outer supplier runs.
     */
    public static final RegistryObject<Block> MOON_STONE_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_stone_stairs",
            () -> new StairBlock(() -> MOON_STONE.get().m_49966_(), BlockBehaviour.Properties.m_60926_(MOON_STONE.get()))) : null;

    /**
     * The cobbled pair derives from COBBLED_MOON_STONE, keeping each slab and stair pair tied to
     * its own base rather than to MOON_STONE.
     */
    public static final RegistryObject<Block> COBBLED_MOON_STONE_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("cobbled_moon_stone_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(COBBLED_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> COBBLED_MOON_STONE_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("cobbled_moon_stone_stairs",
            () -> new StairBlock(() -> COBBLED_MOON_STONE.get().m_49966_(), BlockBehaviour.Properties.m_60926_(COBBLED_MOON_STONE.get()))) : null;

    /**
     * Only stone, cobbled, bricks and tiles get slab and stair pairs. The cracked and chiseled
     * variants have none in this class.
     */
    public static final RegistryObject<Block> MOON_STONE_BRICK_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_stone_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(MOON_STONE_BRICKS.get()))) : null;

    public static final RegistryObject<Block> MOON_STONE_BRICK_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_stone_brick_stairs",
            () -> new StairBlock(() -> MOON_STONE_BRICKS.get().m_49966_(), BlockBehaviour.Properties.m_60926_(MOON_STONE_BRICKS.get()))) : null;

    public static final RegistryObject<Block> MOON_STONE_TILE_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_stone_tile_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(MOON_STONE_TILES.get()))) : null;

    public static final RegistryObject<Block> MOON_STONE_TILE_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("moon_stone_tile_stairs",
            () -> new StairBlock(() -> MOON_STONE_TILES.get().m_49966_(), BlockBehaviour.Properties.m_60926_(MOON_STONE_TILES.get()))) : null;

    /**
     * The pale slab and stair pairs mirror the moon ones in order, each reading the matching PALE_
     * field for both its properties and its base state.
     */
    public static final RegistryObject<Block> PALE_MOON_STONE_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_stone_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> PALE_MOON_STONE_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_stone_stairs",
            () -> new StairBlock(() -> PALE_MOON_STONE.get().m_49966_(), BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> PALE_COBBLED_MOON_STONE_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_cobbled_moon_stone_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(PALE_COBBLED_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> PALE_COBBLED_MOON_STONE_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_cobbled_moon_stone_stairs",
            () -> new StairBlock(() -> PALE_COBBLED_MOON_STONE.get().m_49966_(), BlockBehaviour.Properties.m_60926_(PALE_COBBLED_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> PALE_MOON_STONE_BRICK_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_stone_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE_BRICKS.get()))) : null;

    public static final RegistryObject<Block> PALE_MOON_STONE_BRICK_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_stone_brick_stairs",
            () -> new StairBlock(() -> PALE_MOON_STONE_BRICKS.get().m_49966_(), BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE_BRICKS.get()))) : null;

    public static final RegistryObject<Block> PALE_MOON_STONE_TILE_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_stone_tile_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE_TILES.get()))) : null;

    public static final RegistryObject<Block> PALE_MOON_STONE_TILE_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("pale_moon_stone_tile_stairs",
            () -> new StairBlock(() -> PALE_MOON_STONE_TILES.get().m_49966_(), BlockBehaviour.Properties.m_60926_(PALE_MOON_STONE_TILES.get()))) : null;

    /**
     * The dark pairs close the moon family and follow the same rule: every slab and stair reads
     * the DARK_ field of its own base.
     */
    public static final RegistryObject<Block> DARK_MOON_STONE_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_stone_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> DARK_MOON_STONE_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_stone_stairs",
            () -> new StairBlock(() -> DARK_MOON_STONE.get().m_49966_(), BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> DARK_COBBLED_MOON_STONE_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_cobbled_moon_stone_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(DARK_COBBLED_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> DARK_COBBLED_MOON_STONE_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_cobbled_moon_stone_stairs",
            () -> new StairBlock(() -> DARK_COBBLED_MOON_STONE.get().m_49966_(), BlockBehaviour.Properties.m_60926_(DARK_COBBLED_MOON_STONE.get()))) : null;

    public static final RegistryObject<Block> DARK_MOON_STONE_BRICK_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_stone_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE_BRICKS.get()))) : null;

    public static final RegistryObject<Block> DARK_MOON_STONE_BRICK_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_stone_brick_stairs",
            () -> new StairBlock(() -> DARK_MOON_STONE_BRICKS.get().m_49966_(), BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE_BRICKS.get()))) : null;

    public static final RegistryObject<Block> DARK_MOON_STONE_TILE_SLAB = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_stone_tile_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE_TILES.get()))) : null;

    public static final RegistryObject<Block> DARK_MOON_STONE_TILE_STAIRS = GlobalFeatureScanner.isRequested("builtin/space_travel") ? registerBlock("dark_moon_stone_tile_stairs",
            () -> new StairBlock(() -> DARK_MOON_STONE_TILES.get().m_49966_(), BlockBehaviour.Properties.m_60926_(DARK_MOON_STONE_TILES.get()))) : null;

    /**
     * Ungated and registered with an item. It uses m_60978_ with 4f where the generators use the
     * m_60913_ pair.
     */
    public static final RegistryObject<Block> AIRLOCK_PROJECTOR = registerBlock("airlock_projector",
            () -> new AirlockProjectorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60918_(SoundType.f_56743_)
                    .m_60978_(4f)
                    .m_60999_()));

    /**
     * Registered without an item. Its chain starts from Blocks.f_50058_, calls m_222994_, sets a
     * constant 15 from a state function, and passes -1.0F and 3600000.0F to m_60913_. Only the
     * first value differs from SPACE_BLOCK's pair.
     */
    public static final RegistryObject<Block> AIRLOCK_FIELD = BLOCKS.register("airlock_field",
            () -> new AirlockFieldBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50058_)
                    .m_60955_()
                    .m_222994_()
                    .m_60953_(state -> 15).m_60913_(-1.0F, 3600000.0F)));

    /**
     * Gated on builtin/plushie and registered directly on BLOCKS, so even when the key is
     * requested this class creates no plushie item.
     */
    public static final RegistryObject<Block> PLUSHIE = GlobalFeatureScanner.isRequested("builtin/plushie") ? BLOCKS.register("plushie",
            () -> new PlushieBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50041_)
                    .m_60955_())) : null;

    /**
     * Gated on builtin/fabricator and registered with an item. Each feature key is checked on its
     * own, so any mix of these optional blocks can be present.
     */
    public static final RegistryObject<Block> FABRICATOR_BLOCK = GlobalFeatureScanner.isRequested("builtin/fabricator") ? registerBlock("fabricator",
            () -> new FabricatorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()
                    .m_60955_())) : null;

    /**
     * Gated on builtin/block_mixer. Its chain lists m_60955_ before m_60999_ and sets no
     * SoundType.
     */
    public static final RegistryObject<Block> BLOCK_MIXER = GlobalFeatureScanner.isRequested("builtin/block_mixer") ? registerBlock("block_mixer",
            () -> new BlockMixerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60955_()
                    .m_60999_())) : null;

    /**
     * Gated on builtin/elevator, and registered with an item under the name elevator_block rather
     * than the field's shorter root.
     */
    public static final RegistryObject<Block> ELEVATOR_BLOCK = GlobalFeatureScanner.isRequested("builtin/elevator") ? registerBlock("elevator_block",
            () -> new ElevatorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_60999_())) : null;

    /**
     * Skips registerBlock so that AMALGAM_BLOCK_ITEM can register an AmalgamBlockItem under the
     * same name. Going through registerBlock as well would register amalgam_block twice in
     * ModItems.ITEMS, and the second call would throw.
     */
    public static final RegistryObject<Block> AMALGAM_BLOCK = BLOCKS.register("amalgam_block",
            () -> new AmalgamBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50058_)
                    .m_60955_()
                    .m_60988_()));

    /**
     * Lives in ModItems.ITEMS but is declared here so it can reference AMALGAM_BLOCK. get() sits
     * inside the supplier, which runs when items are registered, after the block registry is
     * filled. AMALGAM_BLOCK has no gate, so this field is never null here.
     */
    public static final RegistryObject<Item> AMALGAM_BLOCK_ITEM = ModItems.ITEMS.register("amalgam_block",
            () -> new AmalgamBlockItem(AMALGAM_BLOCK.get(), new Item.Properties()));

    /**
     * Gated on builtin/player_sensor and registered directly on BLOCKS, so no item is added for it
     * in this class.
     */
    public static final RegistryObject<Block> PLAYER_SENSOR = GlobalFeatureScanner.isRequested("builtin/player_sensor") ? BLOCKS.register("player_sensor",
            () -> new PlayerSensorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60955_()
                    .m_60999_())) : null;

    /**
     * Returns a fresh lambda on each call, and each get() builds a new Properties chain from
     * Blocks.f_50542_. Every chromatix entry therefore gets its own Properties object. Because it
     * is called only inside registry suppliers, the chain is built at registration time, not when
     * the class loads.
     */
    private static Supplier<BlockBehaviour.Properties> chromatixProps() {
        return () -> BlockBehaviour.Properties.m_60926_(Blocks.f_50542_).m_60918_(SoundType.f_56744_).m_60953_(state -> 15);
    }

    /**
     * Each colour gets three entries in the fixed order block, slab, stairs, all under
     * builtin/chromatix. The slab and stairs take their properties from chromatixProps, not from
     * the colour's block, so they match the block only because both use the same chain.
     */
    public static final RegistryObject<Block> WHITE_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("white_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> WHITE_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("white_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    /**
     * The stair's base state comes from the white block through a nested Supplier that is read
     * only when needed. With the chromatix key off, this field and WHITE_CHROMATIX_BLOCK are both
     * null, and neither lambda is ever created.
     */
    public static final RegistryObject<Block> WHITE_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("white_chromatix_stairs", () -> new StairBlock(() -> WHITE_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    /**
     * Orange through black repeat the white triple. Apart from registry names, each stair's base
     * state is the only per-colour input, so it must name its own colour's block field.
     */
    public static final RegistryObject<Block> ORANGE_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("orange_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> ORANGE_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("orange_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> ORANGE_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("orange_chromatix_stairs", () -> new StairBlock(() -> ORANGE_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> MAGENTA_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("magenta_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> MAGENTA_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("magenta_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> MAGENTA_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("magenta_chromatix_stairs", () -> new StairBlock(() -> MAGENTA_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> LIGHT_BLUE_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("light_blue_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> LIGHT_BLUE_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("light_blue_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> LIGHT_BLUE_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("light_blue_chromatix_stairs", () -> new StairBlock(() -> LIGHT_BLUE_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> YELLOW_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("yellow_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> YELLOW_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("yellow_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> YELLOW_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("yellow_chromatix_stairs", () -> new StairBlock(() -> YELLOW_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> LIME_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("lime_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> LIME_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("lime_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> LIME_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("lime_chromatix_stairs", () -> new StairBlock(() -> LIME_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    /**
     * A pink stair pointing at another colour's block would still register and load, so a wrong
     * field name here shows up in the stair's base state, not as an error.
     */
    public static final RegistryObject<Block> PINK_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("pink_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> PINK_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("pink_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> PINK_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("pink_chromatix_stairs", () -> new StairBlock(() -> PINK_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> GRAY_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("gray_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> GRAY_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("gray_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> GRAY_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("gray_chromatix_stairs", () -> new StairBlock(() -> GRAY_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> LIGHT_GRAY_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("light_gray_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> LIGHT_GRAY_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("light_gray_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> LIGHT_GRAY_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("light_gray_chromatix_stairs", () -> new StairBlock(() -> LIGHT_GRAY_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> CYAN_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("cyan_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> CYAN_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("cyan_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> CYAN_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("cyan_chromatix_stairs", () -> new StairBlock(() -> CYAN_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> PURPLE_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("purple_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> PURPLE_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("purple_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> PURPLE_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("purple_chromatix_stairs", () -> new StairBlock(() -> PURPLE_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    /**
     * Blue, brown, green, red and black complete the list; every one of these entries is null
     * together whenever builtin/chromatix is not requested.
     */
    public static final RegistryObject<Block> BLUE_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("blue_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> BLUE_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("blue_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> BLUE_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("blue_chromatix_stairs", () -> new StairBlock(() -> BLUE_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> BROWN_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("brown_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> BROWN_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("brown_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> BROWN_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("brown_chromatix_stairs", () -> new StairBlock(() -> BROWN_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> GREEN_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("green_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> GREEN_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("green_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> GREEN_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("green_chromatix_stairs", () -> new StairBlock(() -> GREEN_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    public static final RegistryObject<Block> RED_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("red_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> RED_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("red_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> RED_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("red_chromatix_stairs", () -> new StairBlock(() -> RED_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    /**
     * Black is the sixteenth colour, which brings the chromatix entries to forty-eight, all
     * resting on the one feature key.
     */
    public static final RegistryObject<Block> BLACK_CHROMATIX_BLOCK = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("black_chromatix_block", () -> new Block(chromatixProps().get())) : null;
    public static final RegistryObject<Block> BLACK_CHROMATIX_SLAB = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("black_chromatix_slab", () -> new SlabBlock(chromatixProps().get())) : null;
    public static final RegistryObject<Block> BLACK_CHROMATIX_STAIRS = GlobalFeatureScanner.isRequested("builtin/chromatix") ? registerBlock("black_chromatix_stairs", () -> new StairBlock(() -> BLACK_CHROMATIX_BLOCK.get().m_49966_(), chromatixProps().get())) : null;

    /**
     * Adds the block supplier to BLOCKS, then a same-named BlockItem to ModItems.ITEMS, and
     * returns only the block entry. The item's RegistryObject from registerBlockItem is dropped,
     * so no field here holds it. Both calls only queue work until each registry is filled.
     */
    private static<T extends Block>RegistryObject<T> registerBlock(String name, Supplier<T> block) {
        RegistryObject<T> toReturn = BLOCKS.register(name, block);
        // Runs after the block entry exists so the item supplier can capture toReturn. A name
        // already used in ModItems.ITEMS makes this call throw, which is why amalgam_block does
        // not come through here.
        registerBlockItem(name, toReturn);
        return toReturn;
    }

    private static<T extends Block>RegistryObject<Item> registerBlockItem(String name, RegistryObject<T> block) {
        // block.get() sits inside the item supplier so it runs when the item registry is filled,
        // after blocks are in place. Calling it here during class loading would throw, because the
        // block entry is not yet present. Each item gets a new Item.Properties with nothing
        // changed.
        return ModItems.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Must be called once with the mod event bus during mod setup. Until the registry fires, every
     * field above is an unfilled RegistryObject and get() on it throws. ModItems.ITEMS, which
     * receives this class's block items, is not registered here and needs its own register call.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
