/*
 * Flies as a projectile under drag and gravity until it strikes a block, then sticks and serves as
 * a rope anchor tethering its owning player. The stuck flag, owner id, bend nodes, rope colour,
 * thickness, head item and texture live in synced entity data, so every side reads the same
 * values. While stuck, the server adds a bend node when a block cuts the line from the player's
 * eyes to the last anchor, and drops that node once the previous anchor is visible again. Both
 * sides then hold the player within the rope length left over after the node path. When the owner
 * is missing or removed, the server discards the hook.
 */
package net.jalsanex.corewithstuff.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

public class GrapplingHookEntity extends Projectile {

    /**
     * Set once a block is hit; it switches the update logic from the flight branch to the rope
     * branch.
     */
    private static final EntityDataAccessor<Boolean> IS_STUCK = SynchedEntityData.m_135353_(GrapplingHookEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Entity id of the owning player, -1 until setPlayerOwner stores it, so getPlayerOwnerId can
     * read it from synced data.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(GrapplingHookEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Bend nodes packed into one tag holding a "Nodes" list of X/Y/Z compounds, so the whole
     * ordered list is replaced in a single write.
     */
    private static final EntityDataAccessor<CompoundTag> ROPE_NODES = SynchedEntityData.m_135353_(GrapplingHookEntity.class, EntityDataSerializers.f_135042_);
    private static final EntityDataAccessor<Integer> ROPE_COLOR = SynchedEntityData.m_135353_(GrapplingHookEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> ROPE_THICKNESS = SynchedEntityData.m_135353_(GrapplingHookEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<ItemStack> HEAD_ITEM = SynchedEntityData.m_135353_(GrapplingHookEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<String> ROPE_TEXTURE = SynchedEntityData.m_135353_(GrapplingHookEntity.class, EntityDataSerializers.f_135030_);

    // Toplam İp Uzunluğu 
    public double totalRopeLength = -1.0;

    public GrapplingHookEntity(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void m_8097_() {
        // Starting values: not stuck, no owner id, no nodes, white rope 0.04 thick.
        this.f_19804_.m_135372_(IS_STUCK, false);
        this.f_19804_.m_135372_(OWNER_ID, -1);
        this.f_19804_.m_135372_(ROPE_NODES, new CompoundTag());
        this.f_19804_.m_135372_(ROPE_COLOR, 0xFFFFFF);
        this.f_19804_.m_135372_(ROPE_THICKNESS, 0.04f);
        this.f_19804_.m_135372_(HEAD_ITEM, new ItemStack(Items.f_41863_));
        this.f_19804_.m_135372_(ROPE_TEXTURE, "");
    }

    public void setPlayerOwner(Player player) {
        // Hands the player to the base class, which the update loop reads back as the owner, and
        // also stores its id in synced data.
        this.m_5602_(player);
        this.f_19804_.m_135381_(OWNER_ID, player.m_19879_());
    }

    public int getPlayerOwnerId() {
        return this.f_19804_.m_135370_(OWNER_ID);
    }

    public boolean isStuck() {
        return this.f_19804_.m_135370_(IS_STUCK);
    }

    /**
     * Rebuilds a fresh list from the synced tag on every call, so edits to the returned list
     * change nothing until they are passed to setNodes. A missing "Nodes" key yields an empty
     * list. Nodes run in order from the hook outward toward the player.
     */
    public List<Vec3> getNodes() {
        List<Vec3> nodes = new ArrayList<>();
        CompoundTag tag = this.f_19804_.m_135370_(ROPE_NODES);
        if (tag.m_128441_("Nodes")) {
            // Type 10 selects compound entries, which is what setNodes writes.
            ListTag list = tag.m_128437_("Nodes", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag node = list.m_128728_(i);
                nodes.add(new Vec3(node.m_128459_("X"), node.m_128459_("Y"), node.m_128459_("Z")));
            }
        }
        return nodes;
    }

    /**
     * Builds a new tag from scratch and stores it, replacing the previous node list entirely; an
     * empty input stores an empty "Nodes" list.
     */
    public void setNodes(List<Vec3> nodes) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Vec3 v : nodes) {
            CompoundTag node = new CompoundTag();
            node.m_128347_("X", v.f_82479_);
            node.m_128347_("Y", v.f_82480_);
            node.m_128347_("Z", v.f_82481_);
            list.add(node);
        }
        tag.m_128365_("Nodes", list);
        this.f_19804_.m_135381_(ROPE_NODES, tag);
    }

    public int getRopeColor() {
        return this.f_19804_.m_135370_(ROPE_COLOR);
    }

    public void setRopeColor(int color) {
        this.f_19804_.m_135381_(ROPE_COLOR, color);
    }

    public float getRopeThickness() {
        return this.f_19804_.m_135370_(ROPE_THICKNESS);
    }

    public void setRopeThickness(float thickness) {
        this.f_19804_.m_135381_(ROPE_THICKNESS, thickness);
    }

    public ItemStack getHeadItem() {
        return this.f_19804_.m_135370_(HEAD_ITEM);
    }

    public void setHeadItem(ItemStack stack) {
        this.f_19804_.m_135381_(HEAD_ITEM, stack);
    }

    public String getRopeTexture() {
        return this.f_19804_.m_135370_(ROPE_TEXTURE);
    }

    public void setRopeTexture(String tex) {
        this.f_19804_.m_135381_(ROPE_TEXTURE, tex);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Player owner = (Player) this.m_19749_();
        // Sahip kontrolü
        if (owner == null || owner.m_213877_()) {
            // Only the server removes the hook; a client just returns early.
            if (!this.m_9236_().f_46443_) this.m_146870_();
            return;
        }

        // Durum kontrolü
        if (this.isStuck()) {
            // motor kapa (duruyor zaten)
            this.m_20256_(Vec3.f_82478_);

            // İp Uzunluğunu başlat
            if (totalRopeLength < 0) {
                // The rope length is fixed on the first stuck update as the owner's distance to
                // the hook at that moment, e.g. 12 blocks; -1 marks it as unset. The field is not
                // in synced data, so each side measures its own.
                totalRopeLength = owner.m_20270_(this);
            }

            // Server: ip sargılama kontrol
            if (!this.m_9236_().f_46443_) {
                // Wrapping runs only on the server; clients see the result through the synced node
                // list.
                handleRopeWrapping(owner);
            }

            // köşeye yapışma mantğı kuralına dikkat edelim.
            List<Vec3> nodes = this.getNodes();
            // The player is tethered to the newest node, or to the hook itself while the rope runs
            // straight.
            Vec3 lastAnchor = nodes.isEmpty() ? this.m_20182_() : nodes.get(nodes.size() - 1);

            // İpin deforme olmadan alacağı en uzun hal logic
            double currentPathLength = 0;
            // Sums the segments from the hook through each node in order, which is the rope
            // already laid around corners. Example: a total of 20, hook to first node 6 and first
            // to second node 4 leaves 10 for the free segment.
            Vec3 lastP = this.m_20182_();
            for (Vec3 n : nodes) {
                currentPathLength += lastP.m_82554_(n);
                lastP = n;
            }
            double allowedRopeLength = totalRopeLength - currentPathLength;


            // PHYSICS
            // 1. İp gergin olmalı
            if (allowedRopeLength < 1.0) allowedRopeLength = 1.0; // Ok direğe değerse ip topaç olmasın

            double distToAnchor = owner.m_20182_().m_82554_(lastAnchor);
            // The constraint acts only when the player is beyond the free length; inside it, they
            // move freely.
            if (distToAnchor > allowedRopeLength) {
                // Unit vector from the player toward the anchor.
                Vec3 pullDir = lastAnchor.m_82546_(owner.m_20182_()).m_82541_();

                // hızı HESAPLA
                Vec3 motion = owner.m_20184_();
                // A negative dot product means the player is moving away from the anchor.
                double alignment = motion.m_82526_(pullDir);

                // Eğer uzağa doğru hızlıysa onu engelle
                if (alignment < 0) {
                    // Removes the outward part of the velocity and keeps the sideways part, so the
                    // player swings instead of stretching the rope. Example: pullDir (1,0,0) and
                    // motion (-0.4,0.2,0) give alignment -0.4 and motion (0,0.2,0).
                    motion = motion.m_82546_(pullDir.m_82490_(alignment));
                }

                // player ı çapaya doğru çek
                double overshoot = distToAnchor - allowedRopeLength;
                if (overshoot > 0) {
                    // Adds a pull of 10% of the overshoot toward the anchor; 3 blocks past the
                    // limit adds 0.3.
                    motion = motion.m_82549_(pullDir.m_82490_(overshoot * 0.1));
                }

                // hareket uygula
                motion = motion.m_82520_(owner.m_20154_().f_82479_ * 0.05, 0, owner.m_20154_().f_82481_ * 0.05);

                owner.m_20256_(motion);
                owner.f_19864_ = true;
                owner.f_19789_ = 0;
            }

        } else {
            // UÇUYOR
            HitResult hitresult = ProjectileUtil.m_278158_(this, (target) -> {
                return this.m_5603_(target);
            });
            if (hitresult.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hitresult)) {
                this.m_6532_(hitresult);
            }

            // Checked again because the impact just handled may have stuck the hook, in which case
            // it must not keep moving.
            if (!this.isStuck()) {
                Vec3 m = this.m_20184_();
                // Moves by the full motion, then scales it by 0.99 and, unless m_20068_ reports
                // true, lowers Y by 0.03; e.g. (0,1,0) becomes (0,0.96,0).
                this.m_6034_(this.m_20185_() + m.f_82479_, this.m_20186_() + m.f_82480_, this.m_20189_() + m.f_82481_);
                this.m_37283_();
                float f = 0.99F;
                float g = 0.03F;
                if (!this.m_20068_()) {
                    this.m_20256_(m.m_82490_(f).m_82492_(0, g, 0));
                } else {
                    this.m_20256_(m.m_82490_(f));
                }
            }
        }
    }

    /**
     * Changes at most one node per call. A block on the line from the player's eyes to the last
     * anchor adds a node. Otherwise, if the player can see the anchor before the last one, the
     * last node is removed. Adding returns at once, so a new node is never removed in the same
     * call.
     */
    private void handleRopeWrapping(Player p) {
        List<Vec3> nodes = getNodes();
        Vec3 lastAnchor = nodes.isEmpty() ? this.m_20182_() : nodes.get(nodes.size() - 1);

        Vec3 playerEyes = p.m_146892_();

        // düğüm ekleme blok ardından sarma
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(playerEyes, lastAnchor, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));

        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {

            // Pushes the node 0.05 out from the hit face along that face's direction, so later
            // rays from the node do not begin inside the block. Example: a hit at (5,64,3) on an
            // east face gives (5.05,64,3).
            Vec3 nodePos = blockHit.m_82450_().m_82549_(Vec3.m_82528_(blockHit.m_82434_().m_122436_()).m_82490_(0.05));
            nodes.add(nodePos);
            setNodes(nodes);
            return;
        }

        // çözme: bir önceki çapaya görüş açıksa son düğümü çöz
        if (!nodes.isEmpty()) {
            // With a single node, the anchor before it is the hook itself.
            Vec3 secondToLastAnchor = nodes.size() > 1 ? nodes.get(nodes.size() - 2) : this.m_20182_();


            BlockHitResult unwrapCheck = this.m_9236_().m_45547_(new ClipContext(playerEyes, secondToLastAnchor, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));

            // A clear line means the rope no longer bends at the last node.
            if (unwrapCheck.m_6662_() == HitResult.Type.MISS) {
                nodes.remove(nodes.size() - 1); // düğümü çöz
                setNodes(nodes);
            }
        }
    }

    @Override
    protected void m_8060_(BlockHitResult r) {
        super.m_8060_(r);
        this.f_19804_.m_135381_(IS_STUCK, true);
        this.m_146884_(r.m_82450_());
        this.m_20256_(Vec3.f_82478_);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so the client can create this entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
