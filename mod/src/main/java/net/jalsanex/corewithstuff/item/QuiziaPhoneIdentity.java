/*
 * Gives a phone item stack a persistent identity in its CompoundTag: a random UUID, a 12-digit
 * number, a random secret and a PHONE_DATA compound. ensure fills only absent or invalid entries.
 * isReady checks the id, number and secret but not PHONE_DATA, and the id, number and secret
 * getters return "" until it passes. regenerateCredentials replaces the number and secret, keeping
 * the id and data.
 */
package net.jalsanex.corewithstuff.item;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class QuiziaPhoneIdentity {
    public static final String PHONE_ID = "QuiziaPhoneId";
    public static final String PHONE_NUMBER = "QuiziaPhoneNumber";
    public static final String PHONE_SECRET = "QuiziaPhoneSecret";
    public static final String PHONE_DATA = "QuiziaData";
    private static final SecureRandom RANDOM = new SecureRandom();

    private QuiziaPhoneIdentity() {
    }

    public static void ensure(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128403_(PHONE_ID)) {
            tag.m_128362_(PHONE_ID, UUID.randomUUID());
        }
        // Non-digits are ignored, so a stored "123-456-789-012" passes and is kept as written.
        if (!isNumber(tag.m_128461_(PHONE_NUMBER))) {
            tag.m_128359_(PHONE_NUMBER, createNumber());
        }
        // 32 bytes encode to 43 URL-safe Base64 characters without padding, so a freshly made
        // secret passes this length check and the later isReady check.
        if (tag.m_128461_(PHONE_SECRET).length() < 32) {
            byte[] secret = new byte[32];
            RANDOM.nextBytes(secret);
            tag.m_128359_(PHONE_SECRET, Base64.getUrlEncoder().withoutPadding().encodeToString(secret));
        }
        if (!tag.m_128425_(PHONE_DATA, 10)) {
            tag.m_128365_(PHONE_DATA, new CompoundTag());
        }
    }

    public static boolean isReady(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        return tag != null
                && tag.m_128403_(PHONE_ID)
                && isNumber(tag.m_128461_(PHONE_NUMBER))
                && tag.m_128461_(PHONE_SECRET).length() >= 32;
    }

    public static String id(ItemStack stack) {
        return isReady(stack) ? stack.m_41783_().m_128342_(PHONE_ID).toString() : "";
    }

    public static String number(ItemStack stack) {
        return isReady(stack) ? stack.m_41783_().m_128461_(PHONE_NUMBER) : "";
    }

    public static String secret(ItemStack stack) {
        return isReady(stack) ? stack.m_41783_().m_128461_(PHONE_SECRET) : "";
    }

    /**
     * Keeps only ASCII digits, in order, and null gives "". Example: "+1 234 567 8901" becomes
     * "12345678901".
     */
    public static String normalizeNumber(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(12);
        for (int i = 0; i < value.length(); i++) {
            char chr = value.charAt(i);
            if (chr >= '0' && chr <= '9') {
                result.append(chr);
            }
        }
        return result.toString();
    }

    /**
     * Valid means exactly 12 digits after stripping, with a first digit that is not zero:
     * "123456789012" passes, while "023456789012" and an 11-digit string fail.
     */
    public static boolean isNumber(String value) {
        String normalized = normalizeNumber(value);
        return normalized.length() == 12 && normalized.charAt(0) != '0';
    }

    public static String formatNumber(String value) {
        return normalizeNumber(value);
    }

    /**
     * Overwrites the number and secret even when they are valid. A missing id is not added, so
     * isReady can stay false.
     */
    public static void regenerateCredentials(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        byte[] secret = new byte[32];
        RANDOM.nextBytes(secret);
        tag.m_128359_(PHONE_NUMBER, createNumber());
        tag.m_128359_(PHONE_SECRET, Base64.getUrlEncoder().withoutPadding().encodeToString(secret));
    }

    private static String createNumber() {
        StringBuilder number = new StringBuilder(12);
        // The first digit is 1 to 9 and the other eleven are 0 to 9, so every generated number
        // satisfies isNumber.
        number.append(1 + RANDOM.nextInt(9));
        for (int i = 1; i < 12; i++) {
            number.append(RANDOM.nextInt(10));
        }
        return number.toString();
    }
}
