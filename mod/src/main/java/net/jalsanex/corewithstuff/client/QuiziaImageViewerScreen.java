/*
 * Shows a single web image inside the phone frame, taken from WebImageCache, and hands its URL to
 * the operating system when the picture is clicked; Escape goes back to the screen that opened it.
 */
package net.jalsanex.corewithstuff.client;

import java.net.URI;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class QuiziaImageViewerScreen extends QuiziaScaledScreen implements PhoneAppScreen {
    private final Screen parent;
    private final String url;
    public QuiziaImageViewerScreen(Screen parent, String url) { super(Component.m_237113_("Image")); this.parent=parent; this.url=url; }
    @Override protected void renderQuizia(GuiGraphics g,int mx,int my,float pt){
        // The texture is stretched over the whole 152x233 area that sits 4px inside the panel;
        // until getTexture returns non-null, a loading line is drawn instead.
        m_280273_(g); int px=(f_96543_-180)/2, py=(f_96544_-320)/2; PhoneVisualTheme.renderScreenBase(g,px,py,0xF20A0D12); PhoneVisualTheme.renderTopBar(g,f_96547_,px,py,"IMAGE","Click image to open original"); ResourceLocation tex=WebImageCache.getTexture(url); int l=px+10,t=py+54,r=px+180-10,b=py+320-25; PhoneVisualTheme.renderPanel(g,l,t,r,b,0xFF10151C,0x665B7189); if(tex!=null)g.m_280163_(tex,l+4,t+4,0.0F,0.0F,(r-l-8),(b-t-8),(r-l-8),(b-t-8)); else g.m_280137_(f_96547_,"Loading image...",px+90,py+164,0xFFAAB6C5); PhoneVisualTheme.renderSoftKeyHints(g,f_96547_,px,py,"ESC Back","Click Open"); super.renderQuizia(g,mx,my,pt);
    }
    /**
     * Mouse values arrive already mapped into the 180x320 layout, so this box matches the drawn
     * panel; a click inside it is consumed even if the URL fails to parse or open.
     */
    @Override protected boolean quiziaMouseClicked(double mx,double my,int button){ int px=(f_96543_-180)/2, py=(f_96544_-320)/2; if(mx>=px+10&&mx<px+180-10&&my>=py+54&&my<py+320-25){ try{Util.m_137581_().m_137648_(new URI(url));}catch(Exception ex){} return true;} return super.quiziaMouseClicked(mx,my,button); }
    @Override public boolean m_7933_(int key,int scan,int mods){ if(key==256){f_96541_.m_91152_(parent);return true;} return super.m_7933_(key,scan,mods); }
    @Override public boolean m_7043_(){ return false; }
}
