/*
 * Fills the whole window with either the local camera preview or the remote stream from
 * QuiziaVideoManager, choosing by the remote flag. It extends Screen directly, so it is not bound
 * to the 180x320 phone layout. Any left or right click, or closing the screen, returns to the
 * parent.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.jalsanex.corewithstuff.client.quizia.QuiziaVideoManager;

public final class QuiziaMediaFullscreenScreen extends Screen {
    private final Screen parent;
    private final boolean remote;

    public QuiziaMediaFullscreenScreen(Screen parent, boolean remote) {
        super(Component.m_237113_(remote ? "Quizia stream" : "Quizia camera"));
        this.parent = parent;
        this.remote = remote;
    }

    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){
        g.m_280509_(0,0,f_96543_,f_96544_,0xFF030508);
        // The margin follows the smaller window side but never drops below 10; at 480x270, min/30
        // is 9, so 10 is used. The extra 16 above and 18 below leave room for the title at y 7 and
        // the hint at height minus 13.
        int margin=Math.max(10,Math.min(f_96543_,f_96544_)/30);
        int t=margin+16,b=f_96544_-margin-18;
        PhoneVisualTheme.renderPanel(g,margin,t,f_96543_-margin,b,0xFF070C12,0x665F7892);
        boolean active=remote?QuiziaVideoManager.hasRemoteVideo():QuiziaVideoManager.hasLocalVideo();
        if(active){
            if(remote)QuiziaVideoManager.renderRemote(g,margin+3,t+3,f_96543_-margin-3,b-3);else QuiziaVideoManager.renderLocal(g,margin+3,t+3,f_96543_-margin-3,b-3);
        }else{
            g.m_280137_(f_96547_,remote?"Waiting for remote video":"Camera preview unavailable",f_96543_/2,f_96544_/2-4,0xFF9AA9BA);
        }
        String source=remote?sourceLabel(QuiziaVideoManager.remoteSource()):QuiziaVideoManager.localSourceName().toUpperCase();
        PhoneVisualTheme.drawCenteredFit(g,f_96547_,source,f_96543_/2,7,f_96543_-40,0xFFFFFFFF);
        PhoneVisualTheme.drawCenteredFit(g,f_96547_,"CLICK OR ESC TO RETURN",f_96543_/2,f_96544_-13,f_96543_-40,0xFF8D9BAC);
        super.m_88315_(g,mx,my,pt);
    }

    private String sourceLabel(String source){
        // A missing or blank source falls back to a generic label, and "restricted" in any letter
        // case is shown as protected content.
        if(source==null||source.isBlank())return"QUIZIA VIDEO";
        if("restricted".equalsIgnoreCase(source))return"PROTECTED CONTENT";
        return source.toUpperCase();
    }

    @Override public boolean m_6375_(double mx,double my,int button){
        if(button==0||button==1){closeViewer();return true;}
        return super.m_6375_(mx,my,button);
    }
    @Override public void m_7379_(){closeViewer();}
    private void closeViewer(){if(f_96541_!=null)f_96541_.m_91152_(parent);}
    @Override public boolean m_7043_(){return false;}
}
