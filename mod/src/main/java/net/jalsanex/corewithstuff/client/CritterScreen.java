/*
 * Draws a phone-style social feed inside a centred 180 by 320 panel and turns clicks and keys into
 * CritterActionPacket messages sent through PacketHandler. One AppState value drives both drawing
 * and click handling, so m_88315_ and m_6375_ each lay out the same posts with the same offsets,
 * and any change to a height or position must be made in both. Posts come from
 * CritterManager.getSortedFeed, images from WebImageCache, uploads from ImageUploader, and custom
 * emoji textures from ClientEmojiHandler. Text is written with :name: tags that are measured,
 * wrapped and drawn as 10 by 10 icons whenever the name is a key of that texture map.
 */
package net.jalsanex.corewithstuff.client;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.jalsanex.corewithstuff.network.CritterActionPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * One instance switches among views by changing state rather than opening new screens, so all
 * per-view data lives in the fields below.
 */
public class CritterScreen extends Screen implements PhoneAppScreen {
    /**
     * The screen handed back when key 256 is pressed in FEED or PROFILE and no edit box reports
     * m_93696_.
     */
    private final Screen parent;
    private EditBox inputBox;
    private EditBox imageBox;
    private EditBox searchBox;
    private Button actionBtn;
    private Button composeBtn;
    private Button searchBtn;
    private Button uploadBtn;

    private Button emojiBtn;

    /**
     * True while an upload is pending. openFilePicker returns at once while it is set, and both
     * upload callbacks clear it.
     */
    private boolean isUploading = false;

    /**
     * CONFIRM_DELETE is an overlay: the view in previousState is still drawn beneath the dialog.
     * FULL_IMAGE replaces the whole panel and returns early from drawing.
     */
    public enum AppState {
        FEED, PROFILE, COMPOSE, VIEW_POST, FULL_IMAGE, CONFIRM_DELETE 
    }

    /**
     * Entering and leaving FULL_IMAGE writes this field directly instead of calling switchState,
     * so scrollOffset and the text typed in the boxes survive that round trip.
     */
    public AppState state = AppState.FEED;
    /**
     * Set only just before entering CONFIRM_DELETE. Drawing uses it to pick which view to show
     * behind the dialog, and cancelling returns to it.
     */
    private AppState previousState = AppState.FEED;
    /**
     * Set when a post is opened or its image is enlarged. While null, leaving FULL_IMAGE goes to
     * FEED instead of VIEW_POST.
     */
    public CritterData.Post selectedPost = null;

    /**
     * An empty value means the local player's own profile. Drawing and click code both substitute
     * the player's name in that case.
     */
    private String viewingProfileOf = "";
    private String viewingFullImageUrl = "";
    
    /**
     * The post id as a string. It is the packet's second field for both post and comment deletion.
     */
    private String pendingDeleteId = "";
    /**
     * An empty value marks a post deletion; otherwise it holds the comment's list index as text.
     */
    private String pendingDeleteExtra = ""; // For comments
    private String pendingDeleteText = ""; // The comment's text, sent with its index

    /**
     * 0, 1 and 2 select Recent, Most Liked and Talked. Drawing and clicking both pass it to
     * getSortedFeed, so both see posts in the same order.
     */
    private int sortMode = 0; 
    private boolean dropdownOpen = false;
    /**
     * Pixels the content is shifted up. It stays within 0 and maxScroll.
     */
    private double scrollOffset = 0;
    /**
     * Recomputed on every draw from the height of the drawn content. Scroll handling therefore
     * clamps against the previous frame's value.
     */
    private double maxScroll = 0;

    private boolean showEmojis = false;
    /**
     * The custom emoji name, without colons, that Tab would complete. An empty value means nothing
     * is offered and no popup is drawn.
     */
    private String currentEmojiSuggestion = ""; 
    
    /**
     * Twenty plain characters that are drawn as font text and inserted verbatim, unlike the custom
     * emojis, which are inserted as :name: tags. Twenty fills exactly two menu rows of ten.
     */
    private static final String[] EMOJIS = {"❤", "⭐", "☺", "☹", "☠", "✌", "⚡", "🔥", "✨", "✔", "❌", "⚠", "♫", "❀", "❄", "☁", "☂", "☀", "☾", "☕"};

    /**
     * Built once per screen and reused by renderPost for the like, retweet and comment counters.
     */
    private final ItemStack ICON_LIKE = new ItemStack(Items.f_42497_); 
    private final ItemStack ICON_RT = new ItemStack(Items.f_42616_);   
    private final ItemStack ICON_COMMENT = new ItemStack(Items.f_42516_); 

    private final Pattern URL_PATTERN = Pattern.compile("https?://\\S+");

    public CritterScreen(Screen parent) {
        super(Component.m_237113_("Critter"));
        this.parent = parent;
    }

    /**
     * Every widget is placed relative to the panel origin px, py, computed the same way as in
     * drawing and clicking. For a 400 by 300 window that is px = 110 and py = -10, so the panel's
     * bottom edge is at 310.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;

        // Conservative Widget dimensions to fit natively 180 width.
        this.inputBox = new EditBox(this.f_96547_, px + 8, py + 320 - 32, 115, 16, Component.m_237113_(""));
        // The same 60 bounds emoji insertion in the click handler and Tab completion in the key
        // handler.
        this.inputBox.m_94199_(60);
        // Recomputes the Tab suggestion after each edit of the input box.
        this.inputBox.m_94151_(this::onInputTextChanged); // Reactive TAB handling
        this.m_142416_(this.inputBox);

        // Toggles the emoji menu. It sits left of the send button in the footer row shared by
        // COMPOSE and VIEW_POST.
        this.emojiBtn = Button.m_253074_(Component.m_237113_("☺"), b -> this.showEmojis = !this.showEmojis)
                .m_252987_(px + 180 - 55, py + 320 - 34, 20, 20).m_253136_();
        this.m_142416_(this.emojiBtn);

        this.actionBtn = Button.m_253074_(Component.m_237113_(">"), b -> sendText())
                .m_252987_(px + 180 - 33, py + 320 - 34, 25, 20).m_253136_();
        this.m_142416_(this.actionBtn);

        // Image URL row, 28 pixels above the input row. It only fits because COMPOSE uses a
        // 75-pixel footer instead of 35.
        this.imageBox = new EditBox(this.f_96547_, px + 8, py + 320 - 60, 140, 16, Component.m_237113_(""));
        this.imageBox.m_94199_(100);
        this.m_142416_(this.imageBox);

        // Fills imageBox with the uploaded image's URL once the upload finishes.
        this.uploadBtn = Button.m_253074_(Component.m_237113_("^"), b -> openFilePicker())
                .m_252987_(px + 180 - 28, py + 320 - 62, 20, 20).m_253136_();
        this.m_142416_(this.uploadBtn);

        // Shown only in PROFILE, under the profile header. Its 16-character cap bounds the name
        // searched for.
        this.searchBox = new EditBox(this.f_96547_, px + 8, py + 45, 135, 16, Component.m_237113_(""));
        this.searchBox.m_94199_(16);
        this.m_142416_(this.searchBox);

        // Shares the bottom strip with the input row, but the two never show together: composeBtn
        // is visible only in FEED and PROFILE.
        this.composeBtn = Button.m_253074_(Component.m_237113_("+ Post"), b -> switchState(AppState.COMPOSE))
                .m_252987_(px + 180 - 50, py + 320 - 28, 45, 20).m_253136_();
        this.m_142416_(this.composeBtn);

        this.searchBtn = Button.m_253074_(Component.m_237113_("Go"), b -> executeSearch())
                .m_252987_(px + 180 - 33, py + 43, 25, 20).m_253136_();
        this.m_142416_(this.searchBtn);

        // Applies the current state, so only that view's widgets show from the first frame.
        updateWidgetVisibility();
    }

    /**
     * Offers a completion only while the last word is an unfinished tag. Every call clears the
     * previous suggestion first, so deleting the colon or adding a space drops the popup.
     */
    private void onInputTextChanged(String text) {
        currentEmojiSuggestion = ""; // reset
        if (text.isEmpty()) return;

        // For "hi :fi" the last space is at index 2, so lastWord is ":fi" and the search becomes
        // "fi".
        int lastSpace = text.lastIndexOf(' ');
        String lastWord = lastSpace == -1 ? text : text.substring(lastSpace + 1);

        // A finished tag such as ":fire:", or a lone ":", ends with a colon and gets no
        // suggestion.
        if (lastWord.startsWith(":") && !lastWord.endsWith(":")) {
            String search = lastWord.substring(1).toLowerCase();
            // Matching is case-insensitive. The first key in the map's iteration order that starts
            // with the prefix wins.
            for (String emoji : ClientEmojiHandler.EMOJI_TEXTURES.keySet()) {
                if (emoji.toLowerCase().startsWith(search)) {
                    currentEmojiSuggestion = emoji;
                    break;
                }
            }
        }
    }

    /**
     * Mirrors renderTextWithEmojis, so wrapped widths match what is drawn. A tag whose name is a
     * known key costs a flat 12 pixels; every other character costs its measured width.
     */
    private int calculateEmojiTextWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // With an unknown name such as ":x:", only the first colon is measured here. The loop
            // then moves on, and the closing colon may itself open the next tag.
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

    /**
     * Greedily packs space-separated words into lines no wider than maxWidth. Words wider than a
     * whole line are split character by character, but emoji tags are never split. Each returned
     * line is trimmed.
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // The limit of -1 keeps empty pieces, so repeated or trailing spaces survive as empty
        // words that still add spacing. Empty text gives one empty word and therefore no lines at
        // all.
        String[] words = text.split(" ", -1);
        StringBuilder currentLine = new StringBuilder();
        int currentWidth = 0;
        int spaceWidth = this.f_96547_.m_92895_(" ");

        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            // Tags count 12 pixels here, the same as when drawn.
            int wordWidth = calculateEmojiTextWidth(word);
            
            // The separating space is charged to the current line immediately, so the next word's
            // fit test already includes it. No space is added after the last word.
            if (currentWidth + wordWidth <= maxWidth) {
                currentLine.append(word);
                currentWidth += wordWidth;
                if (i < words.length - 1) {
                    currentLine.append(" ");
                    currentWidth += spaceWidth;
                }
            } else {
                if (wordWidth <= maxWidth) { // Regular word that doesn't fit, move entire thing down
                    // The pending line is flushed with its trailing space trimmed, and the word
                    // starts a fresh line.
                    if (currentLine.length() > 0) lines.add(currentLine.toString().trim());
                    currentLine = new StringBuilder(word);
                    currentWidth = wordWidth;
                    if (i < words.length - 1) {
                        currentLine.append(" ");
                        currentWidth += spaceWidth;
                    }
                } else { // Word takes longer than 1 line! Shred it.
                    // Breaks the word at character boundaries while keeping a known :name: tag
                    // whole. For example, a 400-pixel word with maxWidth 156 fills about two and a
                    // half lines, and the remainder stays in currentLine for the words that
                    // follow.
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

                        // A piece that would overflow closes the current line and starts the next
                        // one, so a single piece wider than maxWidth still takes a line of its
                        // own.
                        if (currentWidth + charWidth > maxWidth) {
                            lines.add(currentLine.toString().trim());
                            currentLine = new StringBuilder(appendStr);
                            currentWidth = charWidth;
                        } else {
                            currentLine.append(appendStr);
                            currentWidth += charWidth;
                        }
                    }
                    // Adds the separator after a shredded word so the next word does not run into
                    // its tail.
                    if (i < words.length - 1) {
                        currentLine.append(" ");
                        currentWidth += spaceWidth;
                    }
                }
            }
        }
        // Flushes the last partial line. An empty builder is skipped, which is how empty text
        // returns an empty list.
        if (currentLine.length() > 0) lines.add(currentLine.toString().trim());
        return lines;
    }

    /**
     * Draws text left to right, buffering plain characters and flushing them before each icon so
     * the x position advances by their measured width.
     */
    private void renderTextWithEmojis(GuiGraphics gui, String text, int x, int y, int color) {
        int currentX = x;
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ':' && text.indexOf(':', i + 1) != -1) {
                int end = text.indexOf(':', i + 1);
                String emojiName = text.substring(i + 1, end);
                if (ClientEmojiHandler.EMOJI_TEXTURES.containsKey(emojiName)) {
                    if (buffer.length() > 0) {
                        gui.m_280056_(this.f_96547_, buffer.toString(), currentX, y, color, false);
                        currentX += this.f_96547_.m_92895_(buffer.toString());
                        buffer.setLength(0);
                    }
                    ResourceLocation tex = ClientEmojiHandler.EMOJI_TEXTURES.get(emojiName);
                    // A name can be a key whose value is null. It then gets a grey 10 by 10 square
                    // instead of a texture, but still takes the same 12 pixels.
                    if (tex != null) {
                        gui.m_280163_(tex, currentX, y - 1, 0, 0, 10, 10, 10, 10);
                    } else {
                        gui.m_280509_(currentX, y - 1, currentX + 10, y + 9, 0xFF555555);
                    }
                    // Moves 12 pixels right and skips past the closing colon, which keeps this in
                    // step with calculateEmojiTextWidth.
                    currentX += 12;
                    i = end;
                    continue;
                }
            }
            buffer.append(c);
        }
        // Draws any plain text left after the last tag.
        if (buffer.length() > 0) {
            gui.m_280056_(this.f_96547_, buffer.toString(), currentX, y, color, false);
        }
    }

    /**
     * Opens a native file dialog and uploads the chosen file, writing progress and the result into
     * imageBox.
     */
    private void openFilePicker() {
        if (isUploading) return;
        // There are no filter patterns, so any file can be chosen. Nothing happens when no path
        // comes back.
        String filePath = TinyFileDialogs.tinyfd_openFileDialog("Select an Image for Critter", null, null, "Image Files", false);
        if (filePath != null) {
            File file = new File(filePath);
            // 5 * 1024 * 1024 is 5,242,880 bytes, and the file size must be strictly below it.
            if (file.exists() && file.length() < 5 * 1024 * 1024) {
                isUploading = true;
                // The box shows "Uploading..." until a callback replaces it with the URL or an
                // error text.
                this.imageBox.m_94144_("Uploading...");
                ImageUploader.uploadAsync(file, url -> {
                    // Both callbacks go through f_96541_.execute before touching imageBox or
                    // isUploading.
                    this.f_96541_.execute(() -> {
                        this.imageBox.m_94144_(url);
                        isUploading = false;
                    });
                }, err -> {
                    this.f_96541_.execute(() -> {
                        this.imageBox.m_94144_("Error uploading!");
                        System.err.println("[Critter] " + err);
                        isUploading = false;
                    });
                });
            } else {
                this.imageBox.m_94144_("File too large! (Max 5MB)");
            }
        }
    }

    /**
     * The single way to change views except for FULL_IMAGE, which sets state directly. It resets
     * per-view state so each view opens at the top with empty boxes and menus closed.
     */
    private void switchState(AppState newState) {
        // A thread whose post was deleted while the delete dialog was open goes back to the feed.
        this.state = newState == AppState.VIEW_POST && this.selectedPost == null ? AppState.FEED : newState;
        this.scrollOffset = 0;
        this.dropdownOpen = false;
        this.showEmojis = false;
        // Clearing every box means COMPOSE always starts blank and leaving a thread drops an
        // unsent comment.
        this.inputBox.m_94144_(""); 
        this.imageBox.m_94144_(""); 
        this.searchBox.m_94144_(""); 

        // The profile name is kept for PROFILE so a click on an author name can set it just before
        // switching. It is also kept for CONFIRM_DELETE, so the same profile stays drawn under the
        // dialog and is still shown on return. Any other target clears it.
        if (newState != AppState.PROFILE && newState != AppState.CONFIRM_DELETE) {
            this.viewingProfileOf = "";
        }
        updateWidgetVisibility();
    }

    /**
     * Sets each widget's f_93624_ flag from state. Both overlay states hide every widget.
     */
    private void updateWidgetVisibility() {
        boolean isCompose = (this.state == AppState.COMPOSE);
        boolean isViewPost = (this.state == AppState.VIEW_POST);
        boolean isProfile = (this.state == AppState.PROFILE);
        boolean hideAll = (this.state == AppState.FULL_IMAGE || this.state == AppState.CONFIRM_DELETE);

        this.inputBox.f_93624_ = ((isCompose || isViewPost) && !hideAll);
        this.imageBox.f_93624_ = (isCompose && !hideAll);
        this.actionBtn.f_93624_ = ((isCompose || isViewPost) && !hideAll);
        // composeBtn shows only in FEED and PROFILE, the views that have the tab header.
        this.composeBtn.f_93624_ = ((this.state == AppState.FEED || isProfile) && !hideAll);

        this.searchBox.f_93624_ = (isProfile && !hideAll);
        this.searchBtn.f_93624_ = (isProfile && !hideAll);
        
        // The null checks let this run even if those buttons have not been created.
        if (this.emojiBtn != null) {
            this.emojiBtn.f_93624_ = ((isCompose || isViewPost) && !hideAll);
        }
        if (this.uploadBtn != null) {
            this.uploadBtn.f_93624_ = (isCompose && !hideAll);
        }

        // In the two text views, the input box gets m_93692_(true) on every call.
        if (isCompose || isViewPost) {
            this.inputBox.m_93692_(true);
        }
    }

    /**
     * Looks up a player's profile from the search box. A blank query changes nothing; otherwise
     * the name replaces viewingProfileOf and the view scrolls to the top, staying in PROFILE.
     */
    private void executeSearch() {
        String query = this.searchBox.m_94155_().trim();
        if (!query.isEmpty()) {
            this.viewingProfileOf = query;
            this.searchBox.m_94144_(""); 
            this.scrollOffset = 0;
        }
    }

    /**
     * Used by the send button and by the key handler. What is sent depends on the view: a new post
     * in COMPOSE, a comment in VIEW_POST.
     */
    private void sendText() {
        String text = this.inputBox.m_94155_().trim();
        // Blank text or a missing f_91074_ sends nothing and leaves the box as it is.
        if (text.isEmpty() || this.f_96541_.f_91074_ == null) return;

        if (this.state == AppState.COMPOSE) {
            String imgUrl = this.imageBox.m_94155_().trim();
            // Packet fields are action, post id (empty for a new post), text and image URL, which
            // may be empty.
            PacketHandler.INSTANCE.sendToServer(new CritterActionPacket("POST", "", text, imgUrl));
            // Returns to the feed, which also clears both boxes.
            switchState(AppState.FEED);
        } else if (this.state == AppState.VIEW_POST && this.selectedPost != null) {
            // A comment keeps the thread open and only clears the input, so several comments can
            // be sent in a row.
            PacketHandler.INSTANCE.sendToServer(new CritterActionPacket("COMMENT", this.selectedPost.id.toString(), text, ""));
            this.inputBox.m_94144_("");
            this.showEmojis = false;
        }
    }

    /**
     * Each wheel step moves the content by 20 pixels. For example, delta 1 at offset 30 gives 10,
     * and delta -1 at offset 0 gives 20 if maxScroll allows it.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The overlay states ignore the wheel, and both branches report the event as handled.
        if (this.state != AppState.FULL_IMAGE && this.state != AppState.CONFIRM_DELETE) {
            this.scrollOffset -= delta * 20.0;
            if (this.scrollOffset < 0) this.scrollOffset = 0;
            if (this.scrollOffset > this.maxScroll) this.scrollOffset = this.maxScroll;
            return true;
        }
        return true;
    }

    /**
     * Draws in layers: panel, scrolled content, header, footer, widgets, then the z-shifted
     * overlays.
     */
    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gui);

        // The image fills the whole window, stretched to its size. Returning early skips the
        // panel, widgets and overlays, and any click or key 256 leaves this view.
        if (this.state == AppState.FULL_IMAGE) {
            ResourceLocation tex = WebImageCache.getTexture(this.viewingFullImageUrl);
            if (tex != null) {
                gui.m_280163_(tex, 0, 0, 0, 0, this.f_96543_, this.f_96544_, this.f_96543_, this.f_96544_);
            } else {
                gui.m_280137_(this.f_96547_, "Loading full image...", this.f_96543_ / 2, this.f_96544_ / 2, 0xFFFFFF);
            }
            return; 
        }

        // Centres the 180 by 320 panel. Clicks use the same formula, so positions must not change
        // in one place only.
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;

        gui.m_280509_(px, py, px + 180, py + 320, 0xFF0D0D12);
        PhoneMainScreen.renderWallpaper(gui, px, py);
        gui.m_280509_(px + 4, py + 4, px + 180 - 4, py + 320 - 4, 0xDD111115);

        int headerHeight = 35;
        // COMPOSE reserves 75 pixels for the image row plus the input row; the other views reserve
        // 35.
        int footerHeight = (this.state == AppState.COMPOSE) ? 75 : 35;

        // m_280588_ receives the rectangle between header and footer; m_280618_ after the pose pop
        // ends it.
        gui.m_280588_(px + 4, py + headerHeight, px + 180 - 4, py + 320 - footerHeight);

        gui.m_280168_().m_85836_();
        // Shifting the pose up by scrollOffset scrolls everything drawn until the matching pop.
        // With offset 40, a post laid out at py+40 appears at py.
        gui.m_280168_().m_85837_(0, -this.scrollOffset, 0);

        int contentY = py + headerHeight + 5;
        // With no f_91074_, the name is empty and canDeleteAny is false, so no delete markers are
        // drawn.
        String myName = this.f_96541_.f_91074_ != null ? this.f_96541_.f_91074_.m_7755_().getString() : "";
        boolean canDeleteAny = this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);

        // The profile header is drawn for PROFILE and also under a delete dialog opened from it.
        if (this.state == AppState.PROFILE || (this.state == AppState.CONFIRM_DELETE && this.previousState == AppState.PROFILE)) {
            // 35 before the head plus 40 after gives the 75-pixel profile header that the click
            // handler adds.
            contentY += 35;
            String targetProfile = viewingProfileOf.isEmpty() ? myName : viewingProfileOf;
            ItemStack head = new ItemStack(Items.f_42680_); 
            head.m_41784_().m_128359_("SkullOwner", targetProfile);
            gui.m_280168_().m_85836_();
            // The head is drawn at double scale inside its own push and pop, so the scale does not
            // leak into the posts.
            gui.m_280168_().m_252880_(px + 180 - 45, contentY, 0);
            gui.m_280168_().m_85841_(2.0f, 2.0f, 1.0f);
            gui.m_280480_(head, 0, 0);
            gui.m_280168_().m_85849_();
            
            int nameWidth = this.f_96547_.m_92895_(targetProfile);
            // The name is right-aligned to end at px+125, just left of the head.
            gui.m_280056_(this.f_96547_, targetProfile, px + 180 - 55 - nameWidth, contentY + 12, 0xFFFFFF, false);
            contentY += 40;
        }

        if (this.state == AppState.COMPOSE) {
            gui.m_280056_(this.f_96547_, "Compose a new post...", px + 10, contentY, 0xFFFFFF, false);
            // This label is fixed to the panel bottom, just above imageBox, rather than following
            // contentY.
            gui.m_280056_(this.f_96547_, "Image URL (Optional):", px + 10, py + 320 - 75, 0xAAAAAA, false);
            contentY += 30;
        } else if ((this.state == AppState.VIEW_POST || (this.state == AppState.CONFIRM_DELETE && this.previousState == AppState.VIEW_POST)) && this.selectedPost != null) {
            contentY = renderPost(gui, this.selectedPost, px, contentY, myName, canDeleteAny);
            gui.m_280509_(px + 10, contentY, px + 180 - 10, contentY + 1, 0xFF2A2A36);
            contentY += 5;
            gui.m_280056_(this.f_96547_, "Comments", px + 15, contentY, 0xAAAAAA, false);
            // After the post, 5 plus 15 pixels lead to the first comment, the same 20 the click
            // handler adds.
            contentY += 15;
            // Each comment takes a 28-pixel box with a 32-pixel stride. The click handler assumes
            // the same stride.
            for (int i = 0; i < this.selectedPost.comments.size(); i++) {
                CritterData.Comment c = this.selectedPost.comments.get(i);
                gui.m_280509_(px + 8, contentY, px + 180 - 8, contentY + 28, 0xFF1C1C24);
                gui.m_280056_(this.f_96547_, c.author, px + 14, contentY + 4, 0x1DA1F2, false);
                
                renderTextWithEmojis(gui, c.text, px + 14, contentY + 14, 0xFFFFFF);

                // The marker shows for the comment's author, the post's author or canDeleteAny,
                // the same rule the click handler checks.
                if (c.author.equals(myName) || this.selectedPost.author.equals(myName) || canDeleteAny) {
                    gui.m_280056_(this.f_96547_, "§c✖", px + 180 - 20, contentY + 4, 0xFFFFFF, false);
                }
                contentY += 32;
            }
        } else {
            // null outside the profile view, otherwise the viewed name or the player's own.
            String targetProfile = (this.state == AppState.PROFILE || (this.state == AppState.CONFIRM_DELETE && this.previousState == AppState.PROFILE)) ? (viewingProfileOf.isEmpty() ? myName : viewingProfileOf) : null;
            List<CritterData.Post> posts = CritterManager.getSortedFeed(sortMode, targetProfile);

            for (CritterData.Post post : posts) {
                contentY = renderPost(gui, post, px, contentY, myName, canDeleteAny);
            }
        }

        // maxScroll is content height minus the visible height of 320 - 35 - 35 - 8 = 242 in the
        // feed. Five text-only posts at 69 pixels each give 345 - 242 = 103.
        double totalContentHeight = contentY - (py + headerHeight + 5);
        this.maxScroll = Math.max(0, totalContentHeight - (320 - headerHeight - footerHeight - 8));
        // Pulls the offset back when content shrinks, for example after a post disappears.
        if (this.scrollOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        }

        // The pop and clip end come before the header, so the header stays fixed and is drawn over
        // any content scrolled under it.
        gui.m_280168_().m_85849_();
        gui.m_280618_();

        gui.m_280509_(px + 4, py + 4, px + 180 - 4, py + headerHeight, 0xFF1C1C24);
        gui.m_280509_(px + 4, py + headerHeight - 1, px + 180 - 4, py + headerHeight, 0xFF2A2A36);

        // The tabs header is shown for FEED and PROFILE, including under a delete dialog opened
        // from them; the other views get a back header.
        if (this.state != AppState.COMPOSE && this.state != AppState.VIEW_POST && !(this.state == AppState.CONFIRM_DELETE && this.previousState == AppState.VIEW_POST)) {
            boolean isProf = this.state == AppState.PROFILE || (this.state == AppState.CONFIRM_DELETE && this.previousState == AppState.PROFILE);
            int feedColor = isProf ? 0x888888 : 0xFFFFFF;
            int profColor = isProf ? 0xFFFFFF : 0x888888;
            
            gui.m_280056_(this.f_96547_, "Feed", px + 15, py + 14, feedColor, false);
            // The underline sits under whichever tab is active.
            if (!isProf) gui.m_280509_(px + 15, py + 26, px + 39, py + 28, 0xFF1DA1F2);
            
            gui.m_280056_(this.f_96547_, "Profile", px + 55, py + 14, profColor, false);
            if (isProf) gui.m_280509_(px + 55, py + 26, px + 90, py + 28, 0xFF1DA1F2);
            
            // Any value other than 0 or 1 is labelled Talked.
            String sortName = sortMode == 0 ? "Recent" : sortMode == 1 ? "Liked" : "Talked";
            // The label is right-aligned to px+170. The click handler opens the dropdown for x
            // from px+115 to px+175.
            gui.m_280056_(this.f_96547_, sortName + " v", px + 180 - 10 - this.f_96547_.m_92895_(sortName + " v"), py + 14, 0x1DA1F2, false);
        } else {
            gui.m_280056_(this.f_96547_, "< Back", px + 10, py + 14, 0x1DA1F2, false);
            // Centred at px+90, the middle of the panel.
            gui.m_280137_(this.f_96547_, state == AppState.COMPOSE ? "New Post" : "Thread", px + 90, py + 14, 0xFFFFFF);
        }

        // Footer bars for the views that show the input row.
        if (this.state == AppState.COMPOSE || this.state == AppState.VIEW_POST || (this.state == AppState.CONFIRM_DELETE && this.previousState == AppState.VIEW_POST)) {
            gui.m_280509_(px + 4, py + 320 - footerHeight, px + 180 - 4, py + 320 - 4, 0xFF1C1C24);
            gui.m_280509_(px + 4, py + 320 - footerHeight, px + 180 - 4, py + 320 - footerHeight + 1, 0xFF2A2A36);
        }

        // Widgets are drawn after the panel so they sit above it. The overlays below come after
        // and are shifted 500 in z so they cover widgets.
        super.m_88315_(gui, mouseX, mouseY, partialTick);

        // Three rows at 30, 45 and 60 pixels; the click handler splits them into 15-pixel bands
        // from py+25 to py+70.
        if (this.dropdownOpen) {
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_252880_(0, 0, 500); 
            gui.m_280509_(px + 90, py + 25, px + 175, py + 70, 0xFF1C1C24);
            gui.m_280509_(px + 90, py + 25, px + 175, py + 70, 0x441DA1F2);
            gui.m_280056_(this.f_96547_, "Recent", px + 100, py + 30, sortMode == 0 ? 0xFFFFFF : 0xAAAAAA, false);
            gui.m_280056_(this.f_96547_, "Most Liked", px + 100, py + 45, sortMode == 1 ? 0xFFFFFF : 0xAAAAAA, false);
            gui.m_280056_(this.f_96547_, "Talked", px + 100, py + 60, sortMode == 2 ? 0xFFFFFF : 0xAAAAAA, false);
            gui.m_280168_().m_85849_();
        }

        // The dark veil covers the panel and the view stored in previousState. The Yes and No
        // boxes use the same coordinates as the click handler.
        if (this.state == AppState.CONFIRM_DELETE) {
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_252880_(0, 0, 500);
            gui.m_280509_(px + 4, py + 4, px + 180 - 4, py + 320 - 4, 0xBB000000);
            gui.m_280509_(px + 20, py + 100, px + 180 - 20, py + 180, 0xFF1C1C24);
            gui.m_280509_(px + 20, py + 100, px + 180 - 20, py + 101, 0xFF2A2A36);
            gui.m_280509_(px + 20, py + 180, px + 180 - 20, py + 181, 0xFF2A2A36);

            gui.m_280137_(this.f_96547_, "Delete this?", px + 90, py + 115, 0xFFFFFF);
            gui.m_280509_(px + 30, py + 145, px + 70, py + 165, 0xFFE0245E);
            gui.m_280137_(this.f_96547_, "Yes", px + 50, py + 150, 0xFFFFFF);

            gui.m_280509_(px + 180 - 70, py + 145, px + 180 - 30, py + 165, 0xFF38444D);
            gui.m_280137_(this.f_96547_, "No", px + 180 - 50, py + 150, 0xFFFFFF);
            gui.m_280168_().m_85849_();
        }

        // The popup sits 12 pixels above the input box.
        if (!currentEmojiSuggestion.isEmpty() && this.inputBox.m_93696_()) {
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_252880_(0, 0, 500);
            int sugX = px + 8;
            int sugY = py + 320 - 54;
            gui.m_280509_(sugX, sugY, sugX + 110, sugY + 22, 0xFF252530);
            gui.m_280509_(sugX, sugY, sugX + 110, sugY + 1, 0xFF1DA1F2);
            gui.m_280509_(sugX, sugY + 21, sugX + 110, sugY + 22, 0xFF3A3A4A);
            gui.m_280509_(sugX, sugY, sugX + 1, sugY + 22, 0xFF3A3A4A);
            gui.m_280509_(sugX + 109, sugY, sugX + 110, sugY + 22, 0xFF3A3A4A);

            ResourceLocation tex = ClientEmojiHandler.EMOJI_TEXTURES.get(currentEmojiSuggestion);
            if (tex != null) gui.m_280163_(tex, sugX + 6, sugY + 6, 0, 0, 10, 10, 10, 10);
            else gui.m_280509_(sugX + 6, sugY + 6, sugX + 16, sugY + 16, 0xFF555555);

            gui.m_280056_(this.f_96547_, ":" + currentEmojiSuggestion + ":", sugX + 22, sugY + 7, 0x1DA1F2, false);
            gui.m_280056_(this.f_96547_, "TAB", sugX + 85, sugY + 7, 0xAAAAAA, false);
            gui.m_280168_().m_85849_();
        }

        // The menu shows only in COMPOSE and VIEW_POST, although showEmojis can be toggled from
        // the button.
        if (this.showEmojis && (this.state == AppState.COMPOSE || this.state == AppState.VIEW_POST)) {
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_252880_(0, 0, 500);
            
            int menuX = px + 8;
            
            // Rounds up to rows of ten: 20 default emojis give 2 rows.
            int defaultRows = (EMOJIS.length + 9) / 10;
            int customRows = (ClientEmojiHandler.EMOJI_TEXTURES.size() + 9) / 10;
            // At least one custom row is reserved, so the heading still has space when no custom
            // emojis exist.
            if (customRows == 0) customRows = 1;
            
            // With 2 default rows and up to 10 custom ones: 12 + 32 + 20 + 16 + 10 = 90. With 50
            // custom emojis, 5 rows give 154, which is capped to 150.
            int h = 12 + (defaultRows * 16) + 20 + (customRows * 16) + 10;
            if (h > 150) h = 150; // Cap the menu height
            
            // The menu's bottom edge is fixed at py+286, just above the footer row, so it grows
            // upward.
            int menuY = py + 320 - 34 - h;
            
            gui.m_280509_(menuX, menuY, menuX + 164, menuY + h, 0xFF252530);
            gui.m_280509_(menuX, menuY, menuX + 164, menuY + 1, 0xFF3A3A4A);
            gui.m_280509_(menuX, menuY + h - 1, menuX + 164, menuY + h, 0xFF3A3A4A);
            gui.m_280509_(menuX, menuY, menuX + 1, menuY + h, 0xFF3A3A4A);
            gui.m_280509_(menuX + 163, menuY, menuX + 164, menuY + h, 0xFF3A3A4A);

            int currentY = menuY + 6;
            gui.m_280056_(this.f_96547_, "Default Emojis", menuX + 6, currentY, 0xAAAAAA, false);
            currentY += 12;
            
            int eX = menuX + 6;
            for (String emoji : EMOJIS) {
                // This hover box, 2 pixels around a 12-pixel cell, is the same test the click
                // handler uses.
                boolean hovered = mouseX >= eX - 2 && mouseX <= eX + 10 && mouseY >= currentY - 2 && mouseY <= currentY + 10;
                gui.m_280056_(this.f_96547_, emoji, eX, currentY, hovered ? 0xFFFFFF : 0xFFAAAAAA, false);
                eX += 16;
                // The x position steps by 16 and wraps once it passes menuX+150, giving ten per
                // row: 6, 22, ..., 150.
                if (eX > menuX + 150) { eX = menuX + 6; currentY += 16; }
            }
            // Moves down after a partly filled row. The 20 defaults end on a full row, so this
            // adds nothing.
            if (eX != menuX + 6) currentY += 16;
            
            currentY += 4;
            gui.m_280056_(this.f_96547_, "Custom Emojis", menuX + 6, currentY, 0xAAAAAA, false);
            currentY += 12;
            
            eX = menuX + 6;
            for (Map.Entry<String, ResourceLocation> entry : ClientEmojiHandler.EMOJI_TEXTURES.entrySet()) {
                // Once no full row fits under the cap, the rest are not drawn. The click handler
                // stops at the same row, so they cannot be picked either.
                if (currentY > menuY + h - 16) break; // Stop once the menu is full
                ResourceLocation tex = entry.getValue();
                if (tex != null) {
                    gui.m_280163_(tex, eX, currentY, 0, 0, 10, 10, 10, 10);
                } else {
                    gui.m_280509_(eX, currentY, eX + 10, currentY + 10, 0xFF555555);
                }
                eX += 16;
                if (eX > menuX + 150) { eX = menuX + 6; currentY += 16; }
            }
            gui.m_280168_().m_85849_();
        }
    }

    /**
     * Draws one post card and returns the y of the next card. The card heights of 65, or 135 with
     * an image, and the 4-pixel gap are repeated in the click handler and must stay equal.
     */
    private int renderPost(GuiGraphics gui, CritterData.Post post, int px, int y, String myName, boolean canDeleteAny) {
        boolean hasImage = post.imageUrl != null && !post.imageUrl.isEmpty();
        int postHeight = hasImage ? 135 : 65;

        gui.m_280509_(px + 6, y, px + 180 - 6, y + postHeight, 0xFF1C1C24);

        ItemStack head = new ItemStack(Items.f_42680_);
        head.m_41784_().m_128359_("SkullOwner", post.author);
        gui.m_280480_(head, px + 10, y + 6);

        gui.m_280056_(this.f_96547_, post.author, px + 30, y + 10, 0x1DA1F2, false);
        // The marker shows for the post's author or canDeleteAny, the same test the click handler
        // uses.
        if (post.author.equals(myName) || canDeleteAny) {
            gui.m_280056_(this.f_96547_, "§c✖", px + 180 - 18, y + 8, 0xFFFFFF, false);
        }

        // Only the first URL is found. It decides the text colour here and, in the click handler,
        // which link the text area opens.
        Matcher matcher = URL_PATTERN.matcher(post.content);
        String urlInText = null;
        if (matcher.find()) urlInText = matcher.group();

        // 156 is the panel width minus 12 pixels on each side. Only the first two lines are drawn,
        // at y+27 and y+37; the rest is hidden.
        List<String> lines = wrapText(post.content, 156);
        for (int l = 0; l < Math.min(lines.size(), 2); l++) {
            // The condition holds whenever a URL was found, so such a post's text is drawn
            // entirely in the link colour.
            renderTextWithEmojis(gui, lines.get(l), px + 12, y + 27 + (l * 10), (urlInText != null && post.content.contains(urlInText)) ? 0x1DA1F2 : 0xFFFFFF);
        }

        int currentY = y + 47;

        if (hasImage) {
            int imgBoxHeight = 60;
            ResourceLocation tex = WebImageCache.getTexture(post.imageUrl);
            if (tex != null) {
                // The image is stretched into a 156 by 60 box whatever its real size; until the
                // cache has it, a Loading placeholder shows.
                gui.m_280163_(tex, px + 12, currentY, 0, 0, 156, imgBoxHeight, 156, imgBoxHeight);
            } else {
                gui.m_280509_(px + 12, currentY, px + 180 - 12, currentY + imgBoxHeight, 0xFF2A2A36);
                gui.m_280137_(this.f_96547_, "Loading...", px + 90, currentY + 26, 0x1DA1F2);
            }
            // The image and a 10-pixel gap push the counters down by 70.
            currentY += imgBoxHeight + 10;
        }

        // Counters are 50 pixels apart. A like or retweet count is tinted when the player's name
        // is in that list.
        gui.m_280480_(ICON_LIKE, px + 14, currentY);
        gui.m_280056_(this.f_96547_, String.valueOf(post.likes.size()), px + 31, currentY + 4, post.likes.contains(myName) ? 0xFF5555 : 0xAAAAAA, false);

        gui.m_280480_(ICON_RT, px + 64, currentY);
        gui.m_280056_(this.f_96547_, String.valueOf(post.retweets.size()), px + 81, currentY + 4, post.retweets.contains(myName) ? 0x55FF55 : 0xAAAAAA, false);

        gui.m_280480_(ICON_COMMENT, px + 114, currentY);
        gui.m_280056_(this.f_96547_, String.valueOf(post.comments.size()), px + 131, currentY + 4, 0xAAAAAA, false);

        // The card ends with a 1-pixel divider, and the 4-pixel gap after it is part of each
        // post's stride.
        gui.m_280509_(px + 6, y + postHeight, px + 180 - 6, y + postHeight + 1, 0xFF2A2A36);
        return y + postHeight + 4;
    }

    /**
     * Clicks are handled in priority order: emoji menu, full image, delete dialog, dropdown,
     * header, comment delete markers, then post actions. Only clicks none of these consume reach
     * super, which is how widget clicks and clicks in the footer or on the search widgets are
     * delivered.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;

        // Recomputes the menu geometry exactly as drawing does, so the hit test lines up with what
        // is shown.
        if (this.showEmojis && (this.state == AppState.COMPOSE || this.state == AppState.VIEW_POST)) {
            int menuX = px + 8;
            
            int defaultRows = (EMOJIS.length + 9) / 10;
            int customRows = (ClientEmojiHandler.EMOJI_TEXTURES.size() + 9) / 10;
            if (customRows == 0) customRows = 1;
            int h = 12 + (defaultRows * 16) + 20 + (customRows * 16) + 10;
            if (h > 150) h = 150;
            
            int menuY = py + 320 - 34 - h;
            
            // Any click inside the menu is consumed, even on an empty spot. A click outside closes
            // the menu and continues to the checks below.
            if (mouseX >= menuX && mouseX <= menuX + 164 && mouseY >= menuY && mouseY <= menuY + h) {
                
                // menuY+18 is the drawn start: 6 pixels of margin plus the 12-pixel heading.
                int currentY = menuY + 18;
                int eX = menuX + 6;
                for (String emoji : EMOJIS) {
                    if (mouseX >= eX - 2 && mouseX <= eX + 10 && mouseY >= currentY - 2 && mouseY <= currentY + 10) {
                        // An emoji that would push the text past 60 characters is silently
                        // ignored, but the click is still consumed.
                        if (this.inputBox.m_94155_().length() + emoji.length() <= 60) {
                            this.inputBox.m_94144_(this.inputBox.m_94155_() + emoji);
                        }
                        return true;
                    }
                    eX += 16;
                    if (eX > menuX + 150) { eX = menuX + 6; currentY += 16; }
                }
                if (eX != menuX + 6) currentY += 16;
                
                // 16 matches drawing's 4-pixel gap plus the 12-pixel custom heading.
                currentY += 16; 
                eX = menuX + 6;
                for (String emojiName : ClientEmojiHandler.EMOJI_TEXTURES.keySet()) {
                    if (currentY > menuY + h - 16) break;
                    if (mouseX >= eX - 2 && mouseX <= eX + 10 && mouseY >= currentY - 2 && mouseY <= currentY + 10) {
                        String tag = ":" + emojiName + ":";
                        if (this.inputBox.m_94155_().length() + tag.length() <= 60) {
                            this.inputBox.m_94144_(this.inputBox.m_94155_() + tag);
                        }
                        return true;
                    }
                    eX += 16;
                    if (eX > menuX + 150) { eX = menuX + 6; currentY += 16; }
                }
                // A click inside the menu that hits no emoji is still consumed.
                return true;
            } else {
                this.showEmojis = false;
            }
        }

        // Any click leaves the full image without calling switchState, so scroll and typed text
        // are kept.
        if (this.state == AppState.FULL_IMAGE) {
            this.state = this.selectedPost != null ? AppState.VIEW_POST : AppState.FEED;
            updateWidgetVisibility();
            return true;
        }

        // Only the Yes and No boxes act; every other click is swallowed so the dialog stays open.
        if (this.state == AppState.CONFIRM_DELETE) {
            if (mouseY >= py + 145 && mouseY <= py + 165) {
                if (mouseX >= px + 30 && mouseX <= px + 70) { 
                    // A post deletion returns to FEED because the deleted post may be the open
                    // thread. A comment deletion returns to the thread.
                    if (pendingDeleteExtra.isEmpty()) { // Post deletion
                        PacketHandler.INSTANCE.sendToServer(new CritterActionPacket("DELETE", pendingDeleteId, "", ""));
                        switchState(AppState.FEED);
                    } else { // Comment deletion
                        PacketHandler.INSTANCE.sendToServer(new CritterActionPacket("DELETE_COMMENT", pendingDeleteId, pendingDeleteText, pendingDeleteExtra));
                        switchState(previousState);
                    }
                } else if (mouseX >= px + 180 - 70 && mouseX <= px + 180 - 30) { 
                    switchState(previousState);
                }
            }
            return true;
        }

        // Bands 25 to 40, 40 to 55 and 55 to 70; the shared edges 40 and 55 go to the upper
        // option. Any click closes the dropdown and rescrolls, even outside it.
        if (this.dropdownOpen) {
            if (mouseX >= px + 90 && mouseX <= px + 175) {
                if (mouseY >= py + 25 && mouseY <= py + 40) this.sortMode = 0;
                else if (mouseY >= py + 40 && mouseY <= py + 55) this.sortMode = 1;
                else if (mouseY >= py + 55 && mouseY <= py + 70) this.sortMode = 2;
            }
            this.dropdownOpen = false;
            this.scrollOffset = 0;
            return true;
        }

        // The 35-pixel header band is consumed whether or not a tab was hit.
        if (mouseY >= py && mouseY <= py + 35) {
            if (this.state == AppState.COMPOSE || this.state == AppState.VIEW_POST) {
                // In COMPOSE and VIEW_POST, only "< Back" responds.
                if (mouseX >= px + 10 && mouseX <= px + 50) switchState(AppState.FEED);
            } else {
                if (mouseX >= px + 10 && mouseX <= px + 45) switchState(AppState.FEED);
                if (mouseX >= px + 50 && mouseX <= px + 95) switchState(AppState.PROFILE);
                // The region covers the right-aligned sort label and opens the dropdown drawn
                // under it.
                if (mouseX >= px + 115 && mouseX <= px + 175) this.dropdownOpen = true;
            }
            return true;
        }

        // Converts a screen y into content y by undoing the scroll translation. With offset 40, a
        // click at py+100 tests against py+140.
        double adjustedY = mouseY + this.scrollOffset;
        String myName = this.f_96541_.f_91074_ != null ? this.f_96541_.f_91074_.m_7755_().getString() : "";
        boolean canDeleteAny = this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);

        // Handle comment deletion
        if (this.state == AppState.VIEW_POST && this.selectedPost != null) {
            // Rebuilds the drawing offsets: py+40 start, post height, 4-pixel gap, then 20 for the
            // divider and heading. For a text-only post, comment 0 starts at py+129 and comment 1
            // at py+161.
            int commentsStartY = py + 40 + (this.selectedPost.imageUrl != null && !this.selectedPost.imageUrl.isEmpty() ? 135 : 65) + 4 + 20;
            for (int i = 0; i < this.selectedPost.comments.size(); i++) {
                CritterData.Comment c = this.selectedPost.comments.get(i);
                int cy = commentsStartY + (i * 32);
                // The raw mouseY bounds keep header and footer clicks off comments scrolled behind
                // them. The x range of px+156 to px+172 covers the drawn marker.
                if (mouseY > py + 35 && mouseY < py + 320 - 35 && mouseX >= px + 180 - 24 && mouseX <= px + 180 - 8 && adjustedY >= cy && adjustedY <= cy + 18) {
                    if (c.author.equals(myName) || this.selectedPost.author.equals(myName) || canDeleteAny) {
                        this.pendingDeleteId = this.selectedPost.id.toString();
                        // The comment is addressed by its list index and its text. If comments are
                        // removed before confirmation, the index can point at a different comment,
                        // so the server then finds this one by its text.
                        this.pendingDeleteExtra = String.valueOf(i);
                        this.pendingDeleteText = c.text;
                        // Remembers the thread so both the dialog's background and its return go
                        // there.
                        this.previousState = AppState.VIEW_POST;
                        switchState(AppState.CONFIRM_DELETE);
                        return true;
                    }
                }
            }
        }

        // Handle general post feed delete & expansions
        if ((this.state == AppState.FEED || this.state == AppState.PROFILE || this.state == AppState.VIEW_POST)
                && !(this.state == AppState.PROFILE && (this.searchBox.m_5953_(mouseX, mouseY) || this.searchBtn.m_5953_(mouseX, mouseY)))) {
            // In VIEW_POST the list holds only the open post; otherwise it is the same
            // getSortedFeed call drawing makes, so positions line up.
            List<CritterData.Post> posts = this.state == AppState.VIEW_POST ? List.of(this.selectedPost) : 
                CritterManager.getSortedFeed(this.sortMode, this.state == AppState.PROFILE ? (viewingProfileOf.isEmpty() ? myName : viewingProfileOf) : null);
            // py+40 is the 35-pixel header plus the 5-pixel top margin; the profile view adds its
            // 75-pixel header.
            int contentY = py + 40;
            if (this.state == AppState.PROFILE) contentY += 75;

            for (CritterData.Post post : posts) {
                boolean hasImage = post.imageUrl != null && !post.imageUrl.isEmpty();
                int postHeight = hasImage ? 135 : 65;
                int postBottom = contentY + postHeight;

                // Raw mouseY is bounded to the visible area, while adjustedY picks the card under
                // the pointer.
                if (mouseY > py + 35 && mouseY < py + 320 - (this.state == AppState.VIEW_POST ? 75 : 35) && adjustedY >= contentY && adjustedY <= postBottom) {
                    if (post.author.equals(myName) || canDeleteAny) {
                        // A 16 by 16 box around the marker, which is drawn at px+162, y+8.
                        if (mouseX >= px + 180 - 24 && mouseX <= px + 180 - 8 && adjustedY >= contentY + 4 && adjustedY <= contentY + 20) {
                            this.pendingDeleteId = post.id.toString();
                            this.pendingDeleteExtra = "";
                            this.previousState = this.state;
                            switchState(AppState.CONFIRM_DELETE);
                            return true;
                        }
                    }

                    // The image box is drawn at +47 to +107; a click anywhere from +45 to +105
                    // across the card enlarges it.
                    if (hasImage && mouseX >= px + 10 && mouseX <= px + 180 - 10 && adjustedY >= contentY + 45 && adjustedY <= contentY + 105) {
                        this.viewingFullImageUrl = post.imageUrl;
                        this.selectedPost = post;
                        // Sets state directly, so scrollOffset and typed text survive and leaving
                        // returns to the same place.
                        this.state = AppState.FULL_IMAGE;
                        updateWidgetVisibility();
                        return true;
                    }

                    // Any click in the two text lines opens the first URL in the content, not only
                    // a click on the link itself.
                    Matcher matcher = URL_PATTERN.matcher(post.content);
                    if (matcher.find() && adjustedY >= contentY + 25 && adjustedY <= contentY + 45) {
                        try {
                            // The URI goes to Util.m_137581_().m_137648_. A malformed URL or any
                            // other exception is swallowed, and the click still counts as handled.
                            Util.m_137581_().m_137648_(new URI(matcher.group()));
                        } catch (Exception ignored) {}
                        return true;
                    }

                    // The hit box covers the drawn author name, whose width is measured, and opens
                    // that author's profile.
                    int nameWidth = this.f_96547_.m_92895_(post.author);
                    if (mouseX >= px + 28 && mouseX <= px + 28 + nameWidth && adjustedY >= contentY + 6 && adjustedY <= contentY + 18) {
                        this.viewingProfileOf = post.author;
                        switchState(AppState.PROFILE);
                        return true;
                    }

                    // Rows at +45 or +115, each 16 pixels tall, starting just below the text or
                    // the image.
                    int iconY = contentY + (hasImage ? 115 : 45);
                    if (mouseX >= px + 12 && mouseX <= px + 28 && adjustedY >= iconY && adjustedY <= iconY + 16) {
                        // Only the action and post id are sent; the screen never changes likes or
                        // retweets itself, so the shown counts come from the post data.
                        PacketHandler.INSTANCE.sendToServer(new CritterActionPacket("LIKE", post.id.toString(), "", ""));
                        return true;
                    }
                    if (mouseX >= px + 62 && mouseX <= px + 78 && adjustedY >= iconY && adjustedY <= iconY + 16) {
                        PacketHandler.INSTANCE.sendToServer(new CritterActionPacket("RETWEET", post.id.toString(), "", ""));
                        return true;
                    }

                    // Any other click on a card opens its thread. Inside a thread, such clicks
                    // fall through to super.
                    if (this.state != AppState.VIEW_POST) {
                        this.selectedPost = post;
                        switchState(AppState.VIEW_POST);
                        return true;
                    }
                }
                // The same stride as renderPost's return value: card height plus a 4-pixel gap.
                contentY += postHeight + 4;
            }
        }

        // Reached only by clicks nothing above consumed, such as the footer widgets.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Key 258 completes the suggested emoji, keys 257 and 335 send the input, and key 256 backs
     * out one level at a time.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Tab completion handling
        if (this.inputBox.m_93696_() && keyCode == 258) { // Tab
            // With no suggestion, Tab falls through to the normal handling below.
            if (!currentEmojiSuggestion.isEmpty()) {
                String text = this.inputBox.m_94155_();
                int lastSpace = text.lastIndexOf(' ');
                // For "hi :fi" with suggestion "fire", before is "hi " and the result is "hi
                // :fire: ", with the trailing space ready for the next word.
                String before = lastSpace == -1 ? "" : text.substring(0, lastSpace + 1);
                String completed = before + ":" + currentEmojiSuggestion + ": ";
                // A completion longer than 60 characters is dropped, but the suggestion is still
                // cleared and the key is consumed.
                if (completed.length() <= 60) {
                    this.inputBox.m_94144_(completed);
                }
                currentEmojiSuggestion = "";
                return true;
            }
        }

        // Either key sends the input while inputBox reports m_93696_, in whichever view is
        // showing.
        if (this.inputBox.m_93696_() && (keyCode == 257 || keyCode == 335)) {
            sendText();
            return true;
        }

        // Closes the innermost layer first: emoji menu, full image, delete dialog, then compose or
        // thread.
        if (keyCode == 256) { 
            if (this.showEmojis) {
                this.showEmojis = false;
                return true;
            }
            if (this.state == AppState.FULL_IMAGE) {
                this.state = this.selectedPost != null ? AppState.VIEW_POST : AppState.FEED;
                updateWidgetVisibility();
                return true;
            }
            if (this.state == AppState.CONFIRM_DELETE) {
                switchState(this.previousState);
                return true;
            }
            if (this.state == AppState.COMPOSE || this.state == AppState.VIEW_POST) {
                switchState(AppState.FEED);
                return true;
            }

            // Returns to parent only when no edit box reports m_93696_; otherwise the key goes to
            // super.
            if (!this.inputBox.m_93696_() && !this.imageBox.m_93696_() && !this.searchBox.m_93696_()) {
                this.f_96541_.m_91152_(this.parent);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_7043_() { return false; }
}
