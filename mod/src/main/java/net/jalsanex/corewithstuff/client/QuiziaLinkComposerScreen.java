/*
 * Lets the user type a web address and an optional caption and send them as a Quizia link message
 * to the given target. The Send button, Enter and keypad Enter all call send(), which validates
 * the address before handing it to QuiziaNetworkClient. Only a successful send closes the screen;
 * otherwise an action-bar warning is shown.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.jalsanex.corewithstuff.client.quizia.QuiziaMessagePayload;
import net.jalsanex.corewithstuff.client.quizia.QuiziaNetworkClient;

public class QuiziaLinkComposerScreen extends QuiziaScaledScreen implements PhoneAppScreen {
    private final Screen parent;
    private final String target;
    private EditBox urlField;
    private EditBox captionField;
    private final String initialCaption;

    public QuiziaLinkComposerScreen(Screen parent, String target, String caption) {
        super(Component.m_237113_("Send link"));
        this.parent = parent;
        this.target = target;
        this.initialCaption = caption == null ? "" : caption;
    }

    /**
     * Runs again whenever the widgets are rebuilt, so any text typed so far is read from the old
     * fields before they are replaced. On the first run the fields are still null, which gives an
     * empty address and the constructor's caption.
     */
    @Override protected void m_7856_() {
        super.m_7856_();
        int px=(f_96543_-180)/2, py=(f_96544_-320)/2;
        String oldUrl = urlField == null ? "" : urlField.m_94155_();
        String oldCaption = captionField == null ? initialCaption : captionField.m_94155_();
        urlField = new EditBox(f_96547_, px + 14, py + 89, 152, 20, Component.m_237113_("https://"));
        // Addresses are limited to 360 characters and captions to 120.
        urlField.m_94199_(360);
        urlField.m_94144_(oldUrl);
        m_142416_(urlField);
        captionField = new EditBox(f_96547_, px + 14, py + 137, 152, 20, Component.m_237113_("Caption"));
        captionField.m_94199_(120);
        captionField.m_94144_(oldCaption);
        m_142416_(captionField);
        m_142416_(PhoneThemeButton.themedBuilder(Component.m_237113_("Send"), b -> send()).bounds(px + 50, py + 184, 80, 22).build());
        urlField.m_93692_(true);
    }

    private void send() {
        // The address is trimmed before the check, but the caption is sent as typed.
        String url = urlField.m_94155_().trim();
        if (!QuiziaMessagePayload.isHttpUrl(url)) {
            if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_5661_(Component.m_237113_("§cEnter a valid http or https link."), true);
            return;
        }
        // A false result from sendMessage keeps the screen open with the typed text, so the user
        // can retry.
        if (QuiziaNetworkClient.sendMessage(target, QuiziaMessagePayload.link(url, captionField.m_94155_()))) {
            f_96541_.m_91152_(parent);
        } else if (f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_5661_(Component.m_237113_("§cQuizia cloud service is offline."), true);
        }
    }

    @Override protected void renderQuizia(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        int px=(f_96543_-180)/2, py=(f_96544_-320)/2;
        PhoneVisualTheme.renderScreenBase(g,px,py,PhoneVisualTheme.isSmartPhone() ? 0xE80A111A : 0xF0131D17);
        PhoneVisualTheme.renderTopBar(g,f_96547_,px,py,"SEND LINK","Shared through Quizia messages");
        g.m_280056_(f_96547_,"Address",px+14,py+76,0xFF9CABBC,false);
        g.m_280056_(f_96547_,"Caption",px+14,py+124,0xFF9CABBC,false);
        PhoneVisualTheme.renderInfoWidget(g,f_96547_,px+14,py+222,px+180-14,py+270,"Safe opening","Links open only after the recipient clicks them.");
        PhoneVisualTheme.renderSoftKeyHints(g,f_96547_,px,py,"ESC Back","HTTP / HTTPS");
        super.renderQuizia(g,mx,my,pt);
    }

    @Override public boolean m_7933_(int key,int scan,int mods) {
        // Following GLFW key numbering, codes 257 and 335 are the main and keypad Enter keys and
        // 256 is Escape.
        if(key==257||key==335){send();return true;} if(key==256){f_96541_.m_91152_(parent);return true;} return super.m_7933_(key,scan,mods);
    }
    @Override public boolean m_7043_(){return false;}
}
