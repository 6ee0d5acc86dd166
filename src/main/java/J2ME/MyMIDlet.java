/*
 * Serves as the MIDlet entry point. The first startApp gets the Display and builds the Game. Later
 * calls show the game canvas again after showNotify. pauseApp hands pausing to the canvas's
 * hideNotify.
 */
package J2ME;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class MyMIDlet extends MIDlet {
    public Display m_display;
    
    protected void startApp() {
        
        try {
            if(m_display == null) {
                m_display = Display.getDisplay(this);
                new Game(this);
            } else {
                Game.instance.canvas.showNotify();
                m_display.setCurrent(Game.instance.canvas);
            }
        } catch(Exception e) {
            // Any startup exception ends the MIDlet.
            destroyApp(false);
            notifyDestroyed();
        }
    }

    protected void destroyApp(boolean unconditional) {
        //必须实现
    }

    protected void pauseApp() {
        if (Game.instance.canvas != null) {
            Game.instance.canvas.hideNotify();
        }
    }
    
}
