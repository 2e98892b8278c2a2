/*
 * Shows a phone contacts app in a centred 180 by 320 panel with four modes: a paged list, an add
 * form, a one-contact profile and a multi-select group dial. Contacts are read from the
 * "PhoneContacts" list on the item stack fetched in loadContactsFromItem each time the screen is
 * built. Every add or delete sends the whole list to the server in a PhoneContactsPacket rather
 * than writing the stack here. Mode changes go through refreshMenu, which re-adds the buttons for
 * currentState. Rendering and click handling recompute the same five-row geometry, so hit areas
 * match what is drawn.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.PhoneContactsPacket;
import net.jalsanex.corewithstuff.network.PhoneRingPacket;

public class ContactsScreen extends Screen implements PhoneAppScreen {
    private final Screen parentScreen;
    /**
     * In-memory copy of the contacts in item order; a row's contact is found by index page * 5 +
     * row, so order decides which page a contact lands on.
     */
    public List<PhoneContact> savedContacts = new ArrayList<>();

    /**
     * LIST and GROUP_SELECT share the paged row layout; ADD and VIEW replace it with a form or a
     * profile.
     */
    private enum AppState { LIST, ADD, VIEW, GROUP_SELECT }
    private AppState currentState = AppState.LIST;

    /**
     * Set only by clicking a row in LIST, and cleared again on Back or Delete; the VIEW render
     * branch still checks for null.
     */
    private PhoneContact selectedContact = null;
    /**
     * Holds references taken from savedContacts; because PhoneContact has no equals, contains and
     * remove match by identity, so two entries with the same IGN toggle independently.
     */
    private List<PhoneContact> groupSelectedContacts = new ArrayList<>();

    // Pagination for contacts
    private int page = 0;

    /**
     * Both boxes are created once per build and then shown, hidden and re-added by refreshMenu as
     * the mode changes.
     */
    private EditBox ignBox;
    private EditBox nameBox;

    public ContactsScreen(Screen parentScreen) {
        super(Component.m_237113_("Contacts"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Loading must come before refreshMenu, which reads savedContacts.size() to decide whether
        // the page-down button appears.
        loadContactsFromItem();

        // The panel's top-left corner is centred; for example, a width of 480 gives px = 150 and
        // centerPhone = 240.
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        ignBox = new EditBox(this.f_96547_, centerPhone - 60, py + 100, 120, 16, Component.m_237113_("Player IGN"));
        ignBox.m_94199_(16);

        nameBox = new EditBox(this.f_96547_, centerPhone - 60, py + 145, 120, 16, Component.m_237113_("Custom Name"));
        nameBox.m_94199_(20);

        refreshMenu();
    }

    private void loadContactsFromItem() {
        savedContacts.clear();
        // With nothing to read from, the list stays empty and the list view shows "No contacts
        // yet.".
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        ItemStack phone = this.f_96541_.f_91074_.m_21205_();

        if (phone.m_41782_() && phone.m_41783_().m_128441_("PhoneContacts")) {
            // Type id 10 asks for compound entries, each expected to hold "ign" and "name"
            // strings.
            ListTag list = phone.m_41783_().m_128437_("PhoneContacts", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tag = list.m_128728_(i);
                savedContacts.add(new PhoneContact(tag.m_128461_("ign"), tag.m_128461_("name")));
            }
        }
    }

    /**
     * Always sends the complete list, so the server receives deletions as well as additions; the
     * entries sit under "Contacts" here, not the "PhoneContacts" key that is read from the item.
     */
    private void syncContactsToServer() {
        CompoundTag wrapper = new CompoundTag();
        ListTag list = new ListTag();
        for (PhoneContact c : savedContacts) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("ign", c.ign);
            tag.m_128359_("name", c.displayName);
            list.add(tag);
        }
        wrapper.m_128365_("Contacts", list);
        PacketHandler.INSTANCE.sendToServer(new PhoneContactsPacket(wrapper));
    }

    private void refreshMenu() {
        // This runs before any buttons are added, so each mode's buttons are built from scratch on
        // every state change.
        this.m_169413_();
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        // Both boxes are hidden by default, and only the ADD branch adds them as widgets and shows
        // them again.
        ignBox.m_94194_(false);
        nameBox.m_94194_(false);

        if (currentState == AppState.LIST || currentState == AppState.GROUP_SELECT) {
            if (currentState == AppState.LIST) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("Select"), button -> {
                    currentState = AppState.GROUP_SELECT;
                    // Entering group mode starts with an empty selection, so earlier picks never
                    // carry over.
                    groupSelectedContacts.clear();
                    refreshMenu();
                }).m_252987_(px + 180 - 65, py + 6, 40, 20).m_253136_());

                this.m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> {
                    currentState = AppState.ADD;
                    // Clearing the boxes here means the form always opens blank, even after a
                    // cancelled entry.
                    ignBox.m_94144_(""); nameBox.m_94144_("");
                    refreshMenu();
                }).m_252987_(px + 180 - 23, py + 6, 18, 20).m_253136_());
            } else {
                this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), button -> {
                    currentState = AppState.LIST;
                    refreshMenu();
                }).m_252987_(px + 6, py + 6, 45, 20).m_253136_());

                this.m_142416_(Button.m_253074_(Component.m_237113_("§aDIAL SELECTED"), button -> {
                    // An empty selection makes the button do nothing and leaves the screen in
                    // group mode.
                    if (!groupSelectedContacts.isEmpty()) {
                        List<String> igns = new ArrayList<>();
                        List<String> names = new ArrayList<>();
                        for (PhoneContact c : groupSelectedContacts) {
                            igns.add(c.ign);
                            names.add(c.displayName);
                        }
                        // The IGNs are joined without spaces for the packet, while the names get
                        // ", " for display; for example, alice and bob become "alice,bob" and
                        // "Alice, Bob".
                        String combinedIgn = String.join(",", igns);
                        String combinedName = String.join(", ", names);

                        PacketHandler.INSTANCE.sendToServer(new PhoneRingPacket(combinedIgn, 0, ""));
                        this.f_96541_.m_91152_(new ActiveCallScreen(parentScreen, combinedIgn, combinedName));
                    }
                }).m_252987_(centerPhone - 60, py + 250, 120, 24).m_253136_());
            }

            // Pagination Up/Down Buttons
            if (page > 0) {
                // The page is only lowered from above zero, so it never goes negative.
                this.m_142416_(Button.m_253074_(Component.m_237113_("▲"), b -> { page--; refreshMenu(); })
                        .m_252987_(centerPhone - 15, py + 33, 30, 14).m_253136_());
            }
            // The down arrow appears only while contacts remain past this page; 6 contacts on page
            // 0 give 5 < 6, so it is shown, while 5 contacts give 5 < 5, so it is not.
            if ((page + 1) * 5 < savedContacts.size()) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("▼"), b -> { page++; refreshMenu(); })
                        .m_252987_(centerPhone - 15, py + (currentState == AppState.GROUP_SELECT ? 232 : 255), 30, 14).m_253136_());
            }
        } else if (currentState == AppState.ADD) {
            this.m_142416_(ignBox); ignBox.m_94194_(true);
            this.m_142416_(nameBox); nameBox.m_94194_(true);

            this.m_142416_(Button.m_253074_(Component.m_237113_("Save Contact"), button -> {
                // A blank or all-space IGN makes Save do nothing; a blank display name falls back
                // to the trimmed IGN.
                if (!ignBox.m_94155_().trim().isEmpty()) {
                    String dName = nameBox.m_94155_().trim();
                    if (dName.isEmpty()) dName = ignBox.m_94155_().trim();

                    // The new contact is appended without any duplicate check, so it lands on the
                    // last page while the current page stays the same.
                    savedContacts.add(new PhoneContact(ignBox.m_94155_().trim(), dName));
                    syncContactsToServer();
                    currentState = AppState.LIST;
                    refreshMenu();
                }
            }).m_252987_(centerPhone - 50, py + 180, 100, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), button -> {
                currentState = AppState.LIST;
                refreshMenu();
            }).m_252987_(centerPhone - 50, py + 205, 100, 20).m_253136_());

        } else if (currentState == AppState.VIEW) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("◀ Back"), button -> {
                currentState = AppState.LIST;
                selectedContact = null;
                refreshMenu();
            }).m_252987_(px + 6, py + 6, 45, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("§aCALL"), button -> {
                // selectedContact is non-null here because VIEW is only entered by clicking a row,
                // which sets it.
                PacketHandler.INSTANCE.sendToServer(new PhoneRingPacket(selectedContact.ign, 0, ""));
                this.f_96541_.m_91152_(new ActiveCallScreen(parentScreen, selectedContact.ign, selectedContact.displayName));
            }).m_252987_(centerPhone - 55, py + 170, 110, 24).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("§cDelete"), button -> {
                // Removal is by identity, so only the exact entry being viewed is dropped, even if
                // another entry has the same IGN.
                savedContacts.remove(selectedContact);
                syncContactsToServer();
                currentState = AppState.LIST;
                selectedContact = null;
                refreshMenu();
            }).m_252987_(centerPhone - 55, py + 200, 110, 20).m_253136_());
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        // The background is layered as a dark frame, then the wallpaper, then a translucent
        // overlay inset by 4 px, then a 26 px header bar with a 1 px shadow line under it.
        graphics.m_280509_(px, py, px + 180, py + 320, 0xFF0D0D12);
        PhoneMainScreen.renderWallpaper(graphics, px, py);
        graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 320 - 4, 0xEE1C1C24);

        graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 30, 0xFF252530);
        graphics.m_280509_(px + 4, py + 30, px + 180 - 4, py + 31, 0x55000000);

        if (currentState == AppState.LIST || currentState == AppState.GROUP_SELECT) {
            String title = currentState == AppState.GROUP_SELECT ? "Group Call" : "Contacts";
            // The list title is left-aligned at px+12; the group title is centred, because adding
            // centerPhone - px - width/2 to px gives centerPhone - width/2.
            graphics.m_280056_(this.f_96547_, title, px + (currentState == AppState.LIST ? 12 : centerPhone - px - this.f_96547_.m_92895_(title)/2), py + 12, 0xFFFFFF, false);

            int startY = py + 49;
            int startIndex = page * 5;

            // Rows are 36 px tall on a 38 px pitch, so five rows starting at py+49 end at py+237;
            // m_6375_ uses the same numbers and must change along with them.
            for (int i = 0; i < 5; i++) {
                int contactIndex = startIndex + i;
                if (contactIndex >= savedContacts.size()) break;

                PhoneContact contact = savedContacts.get(contactIndex);
                int entryY = startY + (i * 38);

                // The bounds are inclusive and match the click test in m_6375_, so the highlighted
                // row is the one that gets the click.
                boolean isHovered = mouseX >= px + 8 && mouseX <= px + 180 - 8 && mouseY >= entryY && mouseY <= entryY + 36;
                graphics.m_280509_(px + 8, entryY, px + 180 - 8, entryY + 36, isHovered ? 0xFF353545 : 0xFF2A2A36);

                graphics.m_280509_(px + 12, entryY + 4, px + 40, entryY + 32, 0xFF4A4A5C);
                // The avatar letter is the upper-cased first character of the display name, or "?"
                // when the name is empty.
                String initial = contact.displayName.isEmpty() ? "?" : String.valueOf(contact.displayName.charAt(0)).toUpperCase();
                graphics.m_280137_(this.f_96547_, initial, px + 26, entryY + 12, 0xFFFFFF);

                graphics.m_280056_(this.f_96547_, contact.displayName, px + 48, entryY + 8, 0xFFFFFF, false);
                graphics.m_280056_(this.f_96547_, "@" + contact.ign, px + 48, entryY + 20, 0xFFAAAAAA, false);

                if (currentState == AppState.GROUP_SELECT) {
                    // The checkbox turns green for selected contacts, with a 1 px border drawn
                    // behind the fill.
                    boolean isSelected = groupSelectedContacts.contains(contact);
                    int boxX = px + 180 - 28;
                    int boxY = entryY + 10;
                    graphics.m_280509_(boxX - 1, boxY - 1, boxX + 15, boxY + 15, isSelected ? 0xFF34C759 : 0xFF555555);
                    graphics.m_280509_(boxX, boxY, boxX + 14, boxY + 14, isSelected ? 0xFF34C759 : 0xFF2A2A36);
                    if (isSelected) {
                        graphics.m_280137_(this.f_96547_, "✔", boxX + 7, boxY + 3, 0xFFFFFF);
                    }
                }
            }
            if (savedContacts.isEmpty()) {
                graphics.m_280137_(this.f_96547_, "No contacts yet.", centerPhone, py + 120, 0x888888);
            }

        } else if (currentState == AppState.ADD) {
            graphics.m_280137_(this.f_96547_, "New Contact", centerPhone, py + 12, 0xFFFFFF);
            graphics.m_280056_(this.f_96547_, "Minecraft Username:", centerPhone - 60, py + 88, 0xFFAAAAAA, false);
            graphics.m_280056_(this.f_96547_, "Display Name:", centerPhone - 60, py + 133, 0xFFAAAAAA, false);

        } else if (currentState == AppState.VIEW && selectedContact != null) {
            graphics.m_280137_(this.f_96547_, "Profile", centerPhone, py + 12, 0xFFFFFF);
            graphics.m_280509_(centerPhone - 37, py + 58, centerPhone + 37, py + 132, 0xFF3A3A4A);
            graphics.m_280509_(centerPhone - 35, py + 60, centerPhone + 35, py + 130, 0xFF2A2A36);

            // The pose is pushed, moved to the avatar centre and scaled by 3, so drawing the
            // initial at 0,0 centres it enlarged; popping afterwards keeps the scale off the
            // following text.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(centerPhone, py + 83, 0);
            graphics.m_280168_().m_85841_(3.0f, 3.0f, 1.0f);
            String initial = selectedContact.displayName.isEmpty() ? "?" : String.valueOf(selectedContact.displayName.charAt(0)).toUpperCase();
            graphics.m_280137_(this.f_96547_, initial, 0, 0, 0xFFFFFF);
            graphics.m_280168_().m_85849_();

            graphics.m_280137_(this.f_96547_, selectedContact.displayName, centerPhone, py + 140, 0xFFFFFF);
            graphics.m_280137_(this.f_96547_, "@" + selectedContact.ign, centerPhone, py + 152, 0xFFAAAAAA);
        }

        // Widgets are drawn last, so buttons and edit boxes appear over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;

        if (currentState == AppState.LIST || currentState == AppState.GROUP_SELECT) {
            int startY = py + 49;
            // Rows past the end of the list break the loop, so clicks below the last contact fall
            // through to super.
            for (int i = 0; i < 5; i++) {
                int contactIndex = (page * 5) + i;
                if (contactIndex >= savedContacts.size()) break;

                int entryY = startY + (i * 38);
                if (mouseX >= px + 8 && mouseX <= px + 180 - 8 && mouseY >= entryY && mouseY <= entryY + 36) {
                    if (currentState == AppState.LIST) {
                        selectedContact = savedContacts.get(contactIndex);
                        currentState = AppState.VIEW;
                        refreshMenu();
                    } else if (currentState == AppState.GROUP_SELECT) {
                        PhoneContact clicked = savedContacts.get(contactIndex);
                        // Each click on a row toggles that contact in or out of the group
                        // selection.
                        if (groupSelectedContacts.contains(clicked)) groupSelectedContacts.remove(clicked);
                        else groupSelectedContacts.add(clicked);
                    }
                    // A row click is consumed here and does not reach the base class.
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While a text box has focus it gets keys other than ESC first, so typed letters reach the
        // box before the screen's own handling.
        if (keyCode != 256 && ignBox != null && ignBox.m_93696_()) return ignBox.m_7933_(keyCode, scanCode, modifiers) || super.m_7933_(keyCode, scanCode, modifiers);
        // The name box gets the same treatment; only one of the two boxes is expected to have
        // focus at a time.
        if (keyCode != 256 && nameBox != null && nameBox.m_93696_()) return nameBox.m_7933_(keyCode, scanCode, modifiers) || super.m_7933_(keyCode, scanCode, modifiers);

        if (keyCode == 256) { // ESC
            // ESC from any sub-mode returns to the list, and a second ESC leaves for the parent
            // screen.
            if (currentState != AppState.LIST) {
                currentState = AppState.LIST; refreshMenu(); return true;
            } else {
                this.f_96541_.m_91152_(parentScreen); return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * A plain mutable pair with no equals or hashCode, so list lookups compare references.
     */
    public static class PhoneContact {
        public String ign;
        public String displayName;
        public PhoneContact(String ign, String displayName) { this.ign = ign; this.displayName = displayName; }
    }
}
