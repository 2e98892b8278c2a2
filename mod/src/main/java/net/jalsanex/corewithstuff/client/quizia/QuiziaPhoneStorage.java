/*
 * Holds the client's currently bound phone stack and its id, and gives other client code access to
 * that phone's QuiziaData compound tag. bind reloads contacts, messages and call history only when
 * the phone id changes, and it notifies QuiziaNetworkClient on every successful bind. unbind
 * clears both fields. update edits the compound in place, stores it back on the stack and sends it
 * to the server through sync.
 */
package net.jalsanex.corewithstuff.client.quizia;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.client.PhoneMessages;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.PhoneStoragePacket;

public final class QuiziaPhoneStorage {

    private static ItemStack activeStack = ItemStack.f_41583_;
    private static String activeId = "";

    private QuiziaPhoneStorage() {
    }

    /**
     * A stack that is not ready unbinds first, so a failed bind leaves nothing bound. Rebinding
     * the same id swaps in the new stack reference but skips reloading the stores.
     */
    public static synchronized boolean bind(ItemStack stack) {
        if (!QuiziaPhoneIdentity.isReady(stack)) {
            unbind();
            return false;
        }
        String id = QuiziaPhoneIdentity.id(stack);
        activeStack = stack;
        if (!id.equals(activeId)) {
            activeId = id;
            QuiziaContactStore.load(stack);
            PhoneMessages.load(stack);
            PhoneCallHistory.load(stack);
        }
        QuiziaNetworkClient.onPhoneBound(stack);
        return true;
    }

    public static synchronized void unbind() {
        // The unbound notification is sent only when a stack or an id was held before the reset.
        boolean wasBound = !activeStack.m_41619_() || !activeId.isBlank();
        activeStack = ItemStack.f_41583_;
        activeId = "";
        if (wasBound) {
            QuiziaNetworkClient.onPhoneUnbound();
        }
    }

    /**
     * isReady is rechecked on each call, so a stack that stops being ready reads as unbound even
     * though activeId is kept.
     */
    public static synchronized boolean isBound() {
        return !activeStack.m_41619_() && QuiziaPhoneIdentity.isReady(activeStack);
    }

    public static synchronized boolean isBoundTo(ItemStack stack) {
        return isBound() && QuiziaPhoneIdentity.id(stack).equals(activeId);
    }

    public static synchronized String phoneId() {
        return activeId;
    }

    public static synchronized String number() {
        return isBound() ? QuiziaPhoneIdentity.number(activeStack) : "";
    }

    public static synchronized String secret() {
        return isBound() ? QuiziaPhoneIdentity.secret(activeStack) : "";
    }

    public static synchronized ItemStack stack() {
        return activeStack;
    }

    /**
     * While bound, this creates QuiziaData on the stack if it is missing, so even a read can
     * change the stack; while unbound, it returns a detached empty tag whose edits are lost.
     */
    public static synchronized CompoundTag data() {
        if (!isBound()) {
            return new CompoundTag();
        }
        CompoundTag root = activeStack.m_41784_();
        // 10 is the compound tag type id
        if (!root.m_128425_("QuiziaData", 10)) {
            root.m_128365_("QuiziaData", new CompoundTag());
        }
        return root.m_128469_("QuiziaData");
    }

    /**
     * The operation runs while the class lock is held, and the lock is reentrant, so the callback
     * may call other methods of this class; the edited tag is then put back and synced.
     */
    public static synchronized void update(Consumer<CompoundTag> operation) {
        if (!isBound()) {
            return;
        }
        CompoundTag data = data();
        operation.accept(data);
        activeStack.m_41784_().m_128365_("QuiziaData", data);
        sync();
    }

    public static synchronized void sync() {
        if (!isBound()) {
            return;
        }
        PacketHandler.INSTANCE.sendToServer(new PhoneStoragePacket(activeId, data().m_6426_()));
    }
}
