/*
 * Runs a phone-style direct messaging screen: it lays out a centred 180×320 phone frame, a contact
 * field, a message field and emoji and send buttons, then redraws the contact strip, the chat
 * history, the emoji menu and the autocomplete hints every frame. Typing in either field updates
 * the suggestion state through change callbacks, and Tab reads that state back to complete a
 * player name or an emoji tag. Sending goes to QuiziaNetworkClient when the target is a number and
 * otherwise to the server as a DirectMessagePacket, with a local copy stored in PhoneMessages. The
 * mouse handler rebuilds the same geometry that rendering uses, so drawing and hit-testing only
 * stay aligned if both are changed together.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.jalsanex.corewithstuff.client.quizia.QuiziaNetworkClient;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;
import net.jalsanex.corewithstuff.network.DirectMessagePacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

public class MessagingScreen extends Screen implements PhoneAppScreen {
    private final Screen parentScreen;
    private EditBox contactField;
    private EditBox messageField;
    /**
     * Holds the rest of the first matching online player name after the typed prefix, or "" when
     * there is no match; Tab appends it to contactField.
     */
    private String currentSuggestion = "";
    private boolean showEmojis = false;
    /**
     * Holds the full name of the first custom emoji whose name starts with the partial ":tag"
     * being typed; "" hides the suggestion box and turns off Tab completion for messageField.
     */
    private String currentEmojiSuggestion = "";

    /**
     * Built-in emojis shown in the menu's first section; the layout code fits ten per row, so
     * these twenty take two rows.
     */
    private static final String[] EMOJIS = {"❤", "⭐", "☺", "☹", "☠", "✌", "⚡", "🔥", "✨", "✔", "❌", "⚠", "♫", "❀", "❄", "☁", "☂", "☀", "☾", "☕"};

    private final String initialContact;

    public MessagingScreen(Screen parentScreen) {
        this(parentScreen, "");
    }

    public MessagingScreen(Screen parentScreen, String contact) {
        super(Component.m_237113_("Messages"));
        this.parentScreen = parentScreen;
        // A null contact is stored as "", so init can test it with isEmpty and the contact field
        // starts blank.
        this.initialContact = contact == null ? "" : contact;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the 180×320 phone frame; render and the mouse handler recompute px and py the
        // same way, so widget positions and drawn areas line up.
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;

        this.contactField = new EditBox(this.f_96547_, px + 10, py + 45, 160, 16, Component.m_237113_("Player Name"));
        this.contactField.m_94199_(16);
        // Registers the change callback before any prefill, so setting the initial contact below
        // already computes a name suggestion.
        this.contactField.m_94151_(this::updatePlayerSuggestion);
        if (!initialContact.isEmpty()) this.contactField.m_94144_(initialContact);
        this.m_142416_(this.contactField);

        this.messageField = new EditBox(this.f_96547_, px + 8, py + 320 - 28, 120, 16, Component.m_237113_("Message"));
        // Messages are limited to 100 characters; emoji insertion and Tab completion check the
        // same 100 before changing the text.
        this.messageField.m_94199_(100);
        this.messageField.m_94151_(this::onMessageTextChanged);
        this.m_142416_(this.messageField);

        this.m_142416_(Button.m_253074_(Component.m_237113_("☺"), btn -> {
            showEmojis = !showEmojis;
        }).m_252987_(px + 180 - 50, py + 320 - 30, 20, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("➤"), btn -> {
            sendMessage();
        }).m_252987_(px + 180 - 28, py + 320 - 30, 20, 20).m_253136_());
    }

    /**
     * When the player object is null or the field is empty, the suggestion is cleared; otherwise
     * the player list is scanned and the first qualifying name wins.
     */
    private void updatePlayerSuggestion(String text) {
        if (text.isEmpty() || this.f_96541_.f_91074_ == null) {
            this.currentSuggestion = "";
            this.contactField.m_94167_("");
            return;
        }

        this.currentSuggestion = "";
        for (PlayerInfo playerInfo : this.f_96541_.f_91074_.f_108617_.m_105142_()) {
            String name = playerInfo.m_105312_().getName();
            // Matching ignores case but leaves out an exact match, so the field shows no ghost
            // text once the full name is typed. For example, "ste" against "Steve" gives the
            // suggestion "ve", in the name's own casing.
            if (name.toLowerCase().startsWith(text.toLowerCase()) && !name.equalsIgnoreCase(text)) {
                this.currentSuggestion = name.substring(text.length());
                break;
            }
        }
        this.contactField.m_94167_(this.currentSuggestion);
    }

    /**
     * Clears the emoji suggestion on every change, so it survives only while the last
     * space-separated word is an open ":tag".
     */
    private void onMessageTextChanged(String text) {
        this.currentEmojiSuggestion = "";
        if (text.isEmpty()) return;

        int lastSpace = text.lastIndexOf(' ');
        String lastWord = lastSpace == -1 ? text : text.substring(lastSpace + 1);

        // A word that is only ":" both starts and ends with a colon, so it gets no suggestion;
        // ":he" searches "he" without regard to case and takes the first key in EMOJI_TEXTURES
        // iteration order.
        if (lastWord.startsWith(":") && !lastWord.endsWith(":")) {
            String search = lastWord.substring(1).toLowerCase();
            for (String emojiName : ClientEmojiHandler.EMOJI_TEXTURES.keySet()) {
                if (emojiName.toLowerCase().startsWith(search)) {
                    this.currentEmojiSuggestion = emojiName;
                    break;
                }
            }
        }
    }

    /**
     * Sends nothing when either field trims to empty or when there is no player object; after a
     * send it clears the message text and closes the emoji menu, but keeps the contact.
     */
    private void sendMessage() {
        String target = contactField.m_94155_().trim();
        String text = messageField.m_94155_().trim();
        if (!target.isEmpty() && !text.isEmpty() && this.f_96541_.f_91074_ != null) {
            String myName = this.f_96541_.f_91074_.m_7755_().getString();
            // Targets that QuiziaPhoneIdentity treats as numbers go through QuiziaNetworkClient;
            // any other target is treated as a player name and sent to the server.
            if (QuiziaPhoneIdentity.isNumber(target)) {
                QuiziaNetworkClient.sendMessage(target, text);
            } else {
                PacketHandler.INSTANCE.sendToServer(new DirectMessagePacket(myName, target, text));
                // Records the outgoing text in the local history; the true flag sets apart the
                // sender's own lines, which render shows as "You:"-prefixed entries.
                PhoneMessages.addMessage(target, text, true);
            }
            messageField.m_94144_("");
            showEmojis = false;
        }
    }

    /**
     * Builds a head item whose "SkullOwner" tag holds the contact name, so the item renderer can
     * draw that player's face in the contact strip.
     */
    private ItemStack getPlayerHead(String name) {
        ItemStack head = new ItemStack(Items.f_42680_);
        head.m_41784_().m_128359_("SkullOwner", name);
        return head;
    }

    /**
     * Measures a string the way renderTextWithEmojis draws it: each known ":name:" tag counts as
     * 12 pixels (a 10-pixel image plus a 2-pixel gap), and every other character uses its font
     * width. For example, "hi:x:" with a known "x" measures as width("h") + width("i") + 12.
     */
    private int calculateEmojiTextWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A colon with no later colon, or a pair enclosing an unknown name, is measured as an
            // ordinary character, and scanning continues just after that colon.
            if (c == ':' && text.indexOf(':', i + 1) != -1) {
                int end = text.indexOf(':', i + 1);
                String emojiName = text.substring(i + 1, end);
                if (ClientEmojiHandler.EMOJI_TEXTURES.containsKey(emojiName)) {
                    width += 12;
                    i = end;
                    continue;
                }
            }
            width += this.f_96547_.m_92895_(String.valueOf(c));
        }
        return width;
    }

    // Words wider than maxWidth are broken up character by character, keeping :emoji: tags whole.
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps empty strings from repeated or trailing spaces, so the spacing of the
        // input is kept until the final trim of each line.
        String[] words = text.split(" ", -1);
        StringBuilder currentLine = new StringBuilder();
        int currentWidth = 0;
        int spaceWidth = this.f_96547_.m_92895_(" ");

        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            int wordWidth = calculateEmojiTextWidth(word);

            // A space is added after every word except the last, and its width is counted, so
            // currentWidth can run past the true glyph width by one space width at the end of a
            // line.
            if (currentWidth + wordWidth <= maxWidth) {
                currentLine.append(word);
                currentWidth += wordWidth;
                if (i < words.length - 1) {
                    currentLine.append(" ");
                    currentWidth += spaceWidth;
                }
            } else {
                // A word that fits on a line of its own starts a new line; the filled line is
                // trimmed to remove the trailing space added earlier.
                if (wordWidth <= maxWidth) {
                    if (currentLine.length() > 0) {
                        lines.add(currentLine.toString().trim());
                    }
                    currentLine = new StringBuilder(word);
                    currentWidth = wordWidth;
                    if (i < words.length - 1) {
                        currentLine.append(" ");
                        currentWidth += spaceWidth;
                    }
                } else {
                    // Splits an overlong word at character boundaries, but treats a known emoji
                    // tag as one 12-pixel unit so a tag is never split across two lines.
                    for (int cIdx = 0; cIdx < word.length(); cIdx++) {
                        char c = word.charAt(cIdx);
                        int charWidth = 0;
                        String appendStr = String.valueOf(c);

                        if (c == ':' && word.indexOf(':', cIdx + 1) != -1) {
                            int end = word.indexOf(':', cIdx + 1);
                            String emojiName = word.substring(cIdx + 1, end);
                            if (ClientEmojiHandler.EMOJI_TEXTURES.containsKey(emojiName)) {
                                charWidth = 12;
                                appendStr = ":" + emojiName + ":";
                                cIdx = end;
                            } else {
                                charWidth = this.f_96547_.m_92895_(String.valueOf(c));
                            }
                        } else {
                            charWidth = this.f_96547_.m_92895_(String.valueOf(c));
                        }

                        // When the next piece would overflow, the current line is closed and the
                        // piece starts the next line; a single piece wider than maxWidth still
                        // sits alone on its line.
                        if (currentWidth + charWidth > maxWidth) {
                            lines.add(currentLine.toString().trim());
                            currentLine = new StringBuilder(appendStr);
                            currentWidth = charWidth;
                        } else {
                            currentLine.append(appendStr);
                            currentWidth += charWidth;
                        }
                    }
                    if (i < words.length - 1) {
                        currentLine.append(" ");
                        currentWidth += spaceWidth;
                    }
                }
            }
        }
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString().trim());
        }
        return lines;
    }

    /**
     * Draws plain text in batches: characters build up in buffer until a known emoji tag appears,
     * then the buffer is drawn and x moves on by its font width before the tag image is drawn.
     */
    private void renderTextWithEmojis(GuiGraphics graphics, String text, int x, int y, int color) {
        int currentX = x;
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ':' && text.indexOf(':', i + 1) != -1) {
                int end = text.indexOf(':', i + 1);
                String emojiName = text.substring(i + 1, end);

                if (ClientEmojiHandler.EMOJI_TEXTURES.containsKey(emojiName)) {
                    if (buffer.length() > 0) {
                        graphics.m_280056_(this.f_96547_, buffer.toString(), currentX, y, color, false);
                        currentX += this.f_96547_.m_92895_(buffer.toString());
                        buffer.setLength(0);
                    }

                    ResourceLocation tex = ClientEmojiHandler.EMOJI_TEXTURES.get(emojiName);
                    if (tex != null) {
                        // Emoji images are drawn 10×10 one pixel above the text baseline; a key
                        // that maps to null gets a grey 10×10 box instead, and in both cases x
                        // moves on by the 12 pixels that calculateEmojiTextWidth counts.
                        graphics.m_280163_(tex, currentX, y - 1, 0.0F, 0.0F, 10, 10, 10, 10);
                    } else {
                        graphics.m_280509_(currentX, y - 1, currentX + 10, y + 9, 0xFF555555);
                    }
                    currentX += 12;
                    i = end;
                    continue;
                }
            }
            buffer.append(c);
        }
        if (buffer.length() > 0) {
            graphics.m_280056_(this.f_96547_, buffer.toString(), currentX, y, color, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order sets the layers: background, phone frame, wallpaper, translucent panel,
        // header, contacts, chat, suggestion box, emoji menu, and last the widgets through the
        // superclass call.
        this.m_280273_(graphics);
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        graphics.m_280509_(px, py, px + 180, py + 320, 0xFF0D0D12);
        PhoneMainScreen.renderWallpaper(graphics, px, py);
        graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 320 - 4, 0xEE1C1C24);

        graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 30, 0xFF252530);
        graphics.m_280509_(px + 4, py + 30, px + 180 - 4, py + 31, 0x55000000);
        graphics.m_280056_(this.f_96547_, "Messages", centerPhone - this.f_96547_.m_92895_("Messages") / 2, py + 12, 0xFFFFFF, false);

        int contactX = px + 10;
        int contactY = py + 68;
        String currentContact = contactField.m_94155_().trim();

        // Contact heads are spaced 24 pixels apart from px+10, and the loop stops once x passes
        // px+156, so at most seven heads are shown (x = 10, 34, …, 154); the mouse handler uses
        // the same limit.
        for (String contactName : PhoneMessages.CONTACTS) {
            if (contactName.equalsIgnoreCase(currentContact)) {
                graphics.m_280509_(contactX - 2, contactY - 2, contactX + 18, contactY + 18, 0xFF3A3A4A);
                graphics.m_280509_(contactX, contactY + 18, contactX + 16, contactY + 19, 0xFF34C759);
            }
            ItemStack head = getPlayerHead(contactName);
            graphics.m_280480_(head, contactX, contactY);

            int unread = PhoneMessages.getUnreadCount(contactName);
            if (unread > 0) {
                graphics.m_280509_(contactX + 10, contactY - 4, contactX + 18, contactY + 4, 0xFFFF3B30);
                // The unread count is drawn at 60% scale and moved to z 250 inside a push/pop
                // pair, so it sits above the head item and the scaling does not affect later
                // drawing.
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(contactX + 14, contactY - 1, 250.0F);
                graphics.m_280168_().m_85841_(0.6f, 0.6f, 1f);
                graphics.m_280137_(this.f_96547_, String.valueOf(unread), 0, -4, 0xFFFFFF);
                graphics.m_280168_().m_85849_();
            }
            contactX += 24;
            if (contactX > px + 180 - 24) break;
        }

        graphics.m_280509_(px + 8, py + 92, px + 180 - 8, py + 320 - 35, 0xFF1A1A24);

        if (!currentContact.isEmpty()) {
            // Any contact whose name is in the field, typed or clicked, is marked read on every
            // frame while it is shown.
            PhoneMessages.markAsRead(currentContact);
            List<String> chat = PhoneMessages.getChat(currentContact);
            // Lines are drawn from the bottom of the chat area (py+272) upward, 14 pixels apart,
            // and stop once the next line would sit above py+95.
            int textY = py + 320 - 48;
            int maxTextWidth = 140;

            // Newest messages are drawn at the bottom, walking upwards until the chat area is full.
            for (int i = chat.size() - 1; i >= 0 && textY >= py + 95; i--) {
                String msg = chat.get(i);
                // Entries starting with "You:" are the player's own messages; they lose the
                // prefix, are aligned to the right edge with 12 pixels of margin and drawn in
                // green, while other entries stay left-aligned.
                boolean isMe = msg.startsWith("You:");
                String cleanMsg = isMe ? msg.replace("You:", "").trim() : msg;

                List<String> wrappedLines = wrapText(cleanMsg, maxTextWidth);
                for (int j = wrappedLines.size() - 1; j >= 0 && textY >= py + 95; j--) {
                    String line = wrappedLines.get(j);
                    if (isMe) {
                        // The measured width of the line sets the x position, so the right edge of
                        // each sent line lines up whatever emojis it holds.
                        int width = calculateEmojiTextWidth(line);
                        renderTextWithEmojis(graphics, line, px + 180 - 12 - width, textY, 0xFF34C759);
                    } else {
                        renderTextWithEmojis(graphics, line, px + 12, textY, 0xFFEBEBF5);
                    }
                    textY -= 14;
                }
            }
        } else {
            graphics.m_280137_(this.f_96547_, "Select or type a player", centerPhone, py + 140, 0xFF666666);
            graphics.m_280137_(this.f_96547_, "to start chatting.", centerPhone, py + 152, 0xFF666666);
        }

        // The emoji suggestion box shows only while messageField has focus, so a pending
        // suggestion is hidden when focus moves away.
        if (!currentEmojiSuggestion.isEmpty() && messageField.m_93696_()) {
            int sugX = px + 8;
            int sugY = py + 320 - 54;
            graphics.m_280509_(sugX, sugY, sugX + 110, sugY + 22, 0xFF252530);
            graphics.m_280509_(sugX, sugY, sugX + 110, sugY + 1, 0xFF1DA1F2);
            graphics.m_280509_(sugX, sugY + 21, sugX + 110, sugY + 22, 0xFF3A3A4A);
            graphics.m_280509_(sugX, sugY, sugX + 1, sugY + 22, 0xFF3A3A4A);
            graphics.m_280509_(sugX + 109, sugY, sugX + 110, sugY + 22, 0xFF3A3A4A);

            ResourceLocation tex = ClientEmojiHandler.EMOJI_TEXTURES.get(currentEmojiSuggestion);
            if (tex != null) {
                graphics.m_280163_(tex, sugX + 6, sugY + 6, 0.0F, 0.0F, 10, 10, 10, 10);
            } else {
                graphics.m_280509_(sugX + 6, sugY + 6, sugX + 16, sugY + 16, 0xFF555555);
            }
            graphics.m_280056_(this.f_96547_, ":" + currentEmojiSuggestion + ":", sugX + 22, sugY + 7, 0x1DA1F2, false);
            graphics.m_280056_(this.f_96547_, "TAB", sugX + 85, sugY + 7, 0xAAAAAA, false);
        }

        if (showEmojis) {
            int menuX = px + 8;
            // Row counts round up at ten per row, and the custom section keeps at least one row
            // even when empty. For example, 20 default and 5 custom emojis give h = 12 + 32 + 20 +
            // 16 + 10 = 90; h is capped at 150, and custom emojis that do not fit are left out.
            int defaultRows = (EMOJIS.length + 9) / 10;
            int customRows = (ClientEmojiHandler.EMOJI_TEXTURES.size() + 9) / 10;
            if (customRows == 0) customRows = 1;
            int h = 12 + (defaultRows * 16) + 20 + (customRows * 16) + 10;
            if (h > 150) h = 150;

            // The menu's bottom edge stays fixed just above the bottom controls, and it grows
            // upward as h increases.
            int menuY = py + 320 - 34 - h;
            graphics.m_280509_(menuX, menuY, menuX + 164, menuY + h, 0xFF252530);
            graphics.m_280509_(menuX, menuY, menuX + 164, menuY + 1, 0xFF3A3A4A);
            graphics.m_280509_(menuX, menuY + h - 1, menuX + 164, menuY + h, 0xFF3A3A4A);
            graphics.m_280509_(menuX, menuY, menuX + 1, menuY + h, 0xFF3A3A4A);
            graphics.m_280509_(menuX + 163, menuY, menuX + 164, menuY + h, 0xFF3A3A4A);

            int currentY = menuY + 6;
            graphics.m_280056_(this.f_96547_, "Default Emojis", menuX + 6, currentY, 0xAAAAAA, false);
            currentY += 12;

            int eX = menuX + 6;
            for (String emoji : EMOJIS) {
                boolean hovered = mouseX >= eX - 2 && mouseX <= eX + 10 && mouseY >= currentY - 2 && mouseY <= currentY + 10;
                graphics.m_280056_(this.f_96547_, emoji, eX, currentY, hovered ? 0xFFFFFF : 0xFFAAAAAA, false);
                eX += 16;
                // Cells are 16 pixels wide from menuX+6; after the tenth cell x reaches menuX+166,
                // which is past menuX+150, so the row wraps.
                if (eX > menuX + 150) {
                    eX = menuX + 6;
                    currentY += 16;
                }
            }
            // Adds a row's height only when the last row was partly filled, since a full last row
            // has already moved currentY down.
            if (eX != menuX + 6) currentY += 16;
            currentY += 4;
            graphics.m_280056_(this.f_96547_, "Custom Emojis", menuX + 6, currentY, 0xAAAAAA, false);
            currentY += 12;

            eX = menuX + 6;
            for (Map.Entry<String, ResourceLocation> entry : ClientEmojiHandler.EMOJI_TEXTURES.entrySet()) {
                // Stops drawing custom emojis whose row would cross the menu's bottom edge, which
                // is what the cap on h cuts off.
                if (currentY > menuY + h - 16) break;

                ResourceLocation tex = entry.getValue();
                if (tex != null) {
                    graphics.m_280163_(tex, eX, currentY, 0.0F, 0.0F, 10, 10, 10, 10);
                } else {
                    graphics.m_280509_(eX, currentY, eX + 10, currentY + 10, 0xFF555555);
                }
                eX += 16;
                if (eX > menuX + 150) {
                    eX = menuX + 6;
                    currentY += 16;
                }
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;

        // Clicks are checked against the emoji menu first, and its geometry is recomputed exactly
        // as render does, so the hit areas match the drawn cells.
        if (showEmojis) {
            int menuX = px + 8;
            int defaultRows = (EMOJIS.length + 9) / 10;
            int customRows = (ClientEmojiHandler.EMOJI_TEXTURES.size() + 9) / 10;
            if (customRows == 0) customRows = 1;
            int h = 12 + (defaultRows * 16) + 20 + (customRows * 16) + 10;
            if (h > 150) h = 150;
            int menuY = py + 320 - 34 - h;

            // Any click inside the menu is used up even if it hits no cell; a click outside closes
            // the menu and falls through to the contact and widget handling.
            if (mouseX >= menuX && mouseX <= menuX + 164 && mouseY >= menuY && mouseY <= menuY + h) {
                // Mirrors the layout used when drawing the emoji menu.
                int currentY = menuY + 18;
                int eX = menuX + 6;
                for (String emoji : EMOJIS) {
                    if (mouseX >= eX - 2 && mouseX <= eX + 10 && mouseY >= currentY - 2 && mouseY <= currentY + 10) {
                        // Appends the emoji only if the result stays within 100 characters; a
                        // click that would exceed this is still used up but changes nothing.
                        if (messageField.m_94155_().length() + emoji.length() <= 100) {
                            messageField.m_94144_(messageField.m_94155_() + emoji);
                        }
                        return true;
                    }
                    eX += 16;
                    if (eX > menuX + 150) {
                        eX = menuX + 6;
                        currentY += 16;
                    }
                }
                if (eX != menuX + 6) currentY += 16;
                // Moves down 16 pixels, the 4-pixel gap plus the 12-pixel "Custom Emojis" heading
                // that render adds between the sections.
                currentY += 16;

                eX = menuX + 6;
                for (String emojiName : ClientEmojiHandler.EMOJI_TEXTURES.keySet()) {
                    if (currentY > menuY + h - 16) break;
                    if (mouseX >= eX - 2 && mouseX <= eX + 10 && mouseY >= currentY - 2 && mouseY <= currentY + 10) {
                        String tag = ":" + emojiName + ":";
                        if (messageField.m_94155_().length() + tag.length() <= 100) {
                            messageField.m_94144_(messageField.m_94155_() + tag);
                        }
                        return true;
                    }
                    eX += 16;
                    if (eX > menuX + 150) {
                        eX = menuX + 6;
                        currentY += 16;
                    }
                }
                // Custom emoji cells add the full ":name:" tag, which renderTextWithEmojis later
                // draws as an image.
                return true;
            } else {
                showEmojis = false;
            }
        }

        int contactX = px + 10;
        int contactY = py + 68;
        // Clicking a head fills the contact field with that name and clears its unread count; this
        // uses the same 24-pixel spacing and seven-head limit as render.
        for (String contactName : PhoneMessages.CONTACTS) {
            if (mouseX >= contactX && mouseX <= contactX + 16 && mouseY >= contactY && mouseY <= contactY + 16) {
                contactField.m_94144_(contactName);
                PhoneMessages.markAsRead(contactName);
                return true;
            }
            contactX += 24;
            if (contactX > px + 180 - 24) break;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Uses GLFW key codes: 258 is Tab. With contactField focused, Tab always returns true, so
        // focus never moves on from the field, and it appends any pending name suggestion.
        if (contactField.m_93696_() && keyCode == 258) {
            if (!this.currentSuggestion.isEmpty()) {
                contactField.m_94144_(contactField.m_94155_() + this.currentSuggestion);
                this.currentSuggestion = "";
                contactField.m_94167_("");
            }
            return true;
        }
        // Replaces the last word with the complete tag plus a space. For example, "hi :sm" with
        // the suggestion "smile" becomes "hi :smile: ", unless the result would pass 100
        // characters.
        if (messageField.m_93696_() && keyCode == 258 && !currentEmojiSuggestion.isEmpty()) {
            String text = messageField.m_94155_();
            int lastSpace = text.lastIndexOf(' ');
            String before = lastSpace == -1 ? "" : text.substring(0, lastSpace + 1);
            String completed = before + ":" + currentEmojiSuggestion + ": ";
            if (completed.length() <= 100) {
                messageField.m_94144_(completed);
            }
            currentEmojiSuggestion = "";
            return true;
        }
        // Enter (257) or keypad Enter (335) sends only while messageField has focus.
        if (messageField.m_93696_() && (keyCode == 257 || keyCode == 335)) {
            sendMessage();
            return true;
        }
        // Escape (256) works in two steps: while a field has focus it only clears focus and closes
        // the emoji menu; the next press returns to parentScreen.
        if ((contactField.m_93696_() || messageField.m_93696_()) && keyCode == 256) {
            contactField.m_93692_(false);
            messageField.m_93692_(false);
            showEmojis = false;
            return true;
        }
        if (keyCode == 256) {
            this.f_96541_.m_91152_(parentScreen);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
