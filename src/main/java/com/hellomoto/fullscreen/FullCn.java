package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * The canvas the editor draws on. Every key press is handed to KEYPRESSED(int). The canvas stays
 * out of full-screen mode, so the soft keys keep the commands that the editor adds to itself.
 */
public abstract class FullCn extends Canvas
{
protected abstract void KEYPRESSED(int keyCode);

protected void keyPressed(int keyCode){KEYPRESSED(keyCode);}
}
