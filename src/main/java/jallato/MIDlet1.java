package jallato;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MIDlet1 extends MIDlet
{
     static Display disp;
     static Displayable displayable;
     static MIDlet1 midlet;

public void startApp()
{
// A resumed MIDlet keeps its editor; a new one gets its own.
if(midlet!=this)
{
midlet=this;
disp=Display.getDisplay(this);
displayable=new word();
}
disp.setCurrent(displayable);
}

public void pauseApp(){}

// Ends the editor's thread, whose loop runs while it is the editor's thread.
public void destroyApp(boolean unconditional){((word)displayable).thread=null;}

static void quitApp()
{
midlet.destroyApp(true);
midlet.notifyDestroyed();
}

}
