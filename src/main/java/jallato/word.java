/*
 * A full-screen text editor for a phone canvas. The whole document lives in sbuf, and draw2 cuts
 * the current page into screen lines in ms, starting at sbuf offset npage[pnum]; ins and del
 * change both ms and sbuf at the matching offset. A background thread in run ticks about every 200
 * ms: it flips clr for the cursor and menu blink, times out multi-tap hints and the splash, and
 * repaints. Keys reach KEYPRESSED and go to the menu panel (mnu), the text-box mode (speed) when
 * t9 is 1, or multi-tap entry (key, hlp, clhlp). Documents and settings are each kept as a UTF
 * string in their own RecordStore, and commandAction dispatches the forms, lists and text boxes by
 * command label.
 */
package jallato;

import com.hellomoto.fullscreen.FullCn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class word extends FullCn implements Runnable, CommandListener
{
     /**
      * Set by paint when the canvas is 101 pixels wide; KEYPRESSED then treats key code -1 as -7,
      * the delete key.
      */
     boolean siem=false;
     /**
      * Settings/Exit list built by send2; its "Select " command carries a trailing space so
      * commandAction can tell it from the file list's "Select".
      */
     List lss;
     /**
      * run() loops only while the running thread is the one held here, so giving this field
      * another value ends the loop.
      */
     Thread              thread;
     /**
      * One of "Small", "Medium" or "Large"; paint picks the font from it and saveSet stores it.
      */
     String FONT="Medium";
     /**
      * When it equals "Plain text", the Send command prefixes the text with "!"; any other value
      * sends sbuf unchanged.
      */
     String FORMAT="";
     String EMAIL="";
     String SEMAIL="";
     /**
      * Buffer for the text-box entry mode; its Insert command puts the whole string in at the
      * cursor through ins().
      */
     TextBox tb;
     /**
      * File-name box of at most 10 characters; its Save command is typed HELP, and commandAction
      * saves on that type alone.
      */
     TextBox tbs;
     TextBox tbm;
     TextField tf1;
     TextField tf2;

     /**
      * The whole document. Line breaks are kept as the "°" mark, and every ms line is a
      * consecutive slice of this buffer, which ins() and del() rely on to find offsets.
      */
     StringBuffer sbuf=new StringBuffer();

     /**
      * saveF writes this instead of sbuf when the file name is "!Info", then empties it.
      */
     static String mess;

     /**
      * npage[k] is the sbuf index where page k starts; draw2 fills in the next page's start when a
      * page overflows.
      */
     int npage[]=new int[100];


     /**
      * Icon shown next to every entry in the file lists.
      */
     static Image img;
     static Image pn2;
     /**
      * Holds the splash image while start is true and the plain menu panel after a full redraw;
      * blickMn draws it on the off half of the blink.
      */
     static Image f;
     static Image big176;

     boolean changes=false;

     /**
      * While true, paint only draws the splash and KEYPRESSED ignores keys; run() clears it about
      * 3 seconds after the constructor arms the timer.
      */
     boolean start=true;
     boolean startblue=true;

     List ls;
     Font fn;
     /**
      * The Graphics of the current paint call, kept so the drawing helpers that paint calls can
      * use it.
      */
     Graphics cd;

     String sub="";

     String bk="";
     String obk="";

     Command cmdok  = new Command("Yes",     Command.OK,       1);
     Command cmdbck = new Command("Back",    Command.BACK,     1);
     Command cmdsl  = new Command("Select",  Command.SCREEN, 1);

     Command cmddel  = new Command("Delete",  Command.SCREEN, 1);

     Command cmdprs = new Command("Menu",    Command.SCREEN,     1);
     Command cmded  = new Command("Edit",    Command.SCREEN,     1);
     Command cmdsave= new Command("Save",    Command.SCREEN,     1);
     Command cmdclr = new Command("Clear",   Command.BACK,     1);
     Command cmdda  = new Command("Select",     Command.BACK,     1);
     Command cmdset = new Command("Select",  Command.ITEM,      1);
     /**
      * out is the top-left anchor for every draw call; w and h are the canvas size, read again on
      * each paint.
      */
     int out,w,h;

     String ss="";

   String str="";

   String tck="M";

    /**
     * Letters cycled by the current multi-tap key; knum is the index of the letter now picked.
     */
    String  kno;
    ChoiceGroup fnt;
    ChoiceGroup eml;
    ChoiceGroup txfm;

    String txt="  ";

    /**
     * time is the current tick's clock, oldtime the last 200 ms tick; tfls/otfls time the hint and
     * trf/otrf time the delayed full redraw.
     */
    long time;
    long oldtime;
    long tfls;
    long otfls;
    long trf;
    long otrf;
    int com[]=new int[10];
    int pause;
    /**
     * Hint state: 0 none, 1 shown by hlp, 2 timed out by run(), which makes paint commit the
     * letter through clhlp.
     */
    int fls=0;
int knum=0;
int cdk;
/**
 * Key code of the last multi-tap press; a different key commits the pending letter.
 */
int cod;
/**
 * 1 arms run()'s 3-second timer, which then sets sc to 0 for a full redraw.
 */
int rfon=0;
int pos=0;
int posn=0;
int posl=0;
/**
 * 1 while the menu panel has the keys, 0 while editing text.
 */
int mnu=1;
int msv=1;
/**
 * Width and text of the character under the cursor; obuk and obk keep the ones last drawn so
 * kursor can restore that cell.
 */
int buk=0;
int obuk=0;
int  drawcode;
int kur;

/**
 * Cursor pixel position relative to the text origin (bg, bgy); x1 and y1 hold the last drawn
 * position.
 */
int x=30;
int y=40;

int x1;
int y1;

int fh; //font height
int fw=7; //font width

    int clr;

    int xs;
    int ys;
    /**
     * 0 asks paint for a full page redraw; paint sets it back to 1 afterwards.
     */
    int sc=0;

int m;
int n;

/**
 * Line height of the current font, used as the line pitch everywhere.
 */
int py;
int px;
/**
 * xm is the cursor column within ms[ym], and ym is the line index on the current page.
 */
int xm=0;
int ym;
int dl;
int dp;
int prs;

/**
 * bg is the left margin of the text; bgy is the top margin, 35 with the menu panel shown and 0
 * with it hidden.
 */
int bg=15;
int bgy=35;


    int fun;

    /**
     * Scratch value shared by tslen and ins: a pixel width inside tslen, a character count in ins.
     */
    int bbuk;

     /**
      * Loop counter shared by many methods, each of which resets it before its loop; a call placed
      * inside such a loop would overwrite it.
      */
     int i;

     /**
      * 1 makes the next full redraw reflow the existing ms lines with current() instead of
      * rebuilding them from sbuf with draw2.
      */
     int ins=0;

     int yml;

     int sta=0;

     /**
      * 1 selects the text-box entry mode, where digits open tb and left/right jump by words.
      */
     int t9=0;

     int del=0;

     int cp=2;

     int deln=0;
     int init=1;

     int tpos=0;

     int offs=0;

     /**
      * Offset of the edit point within the current page's part of sbuf, computed by ins() and
      * del().
      */
     int ofplus;

     /**
      * Screen lines of the current page; the first null entry marks the end of the page.
      */
     String ms[]=new String[30];

     /**
      * Left and right x bounds of the seven menu panel items; blickMn clips the highlight to entry
      * mxnum.
      */
     int mx1[]={4,19,37,56,74,91,111};
     int mx2[]={16,35,53,71,88,108,126};
     /**
      * Highlighted menu item, kept in 0..6 by mnu().
      */
     int mxnum;
     String txp[]=new String[30];
     /**
      * Index of the page on screen, also the index into npage.
      */
     int pnum=0;

     int krs=1;

     int p=0;

/**
 * Builds the editor with the default text, starts the tick thread, prepares the text input and
 * file-name boxes and arms the splash timer.
 */
public word()
{
npage[0]=0;
sbuf.append(txt);

     // The thread starts before the text boxes exist; its run() loads the settings first.
     thread=new Thread(this);
     thread.start();

tb   = new TextBox("Text input",  "", 255, TextField.ANY);

Command cmd   = new Command("Insert",    Command.SCREEN,     1);

tb.addCommand(cmd);
tb.addCommand(cmdbck);
tb.setCommandListener(this);

tbs  = new TextBox("File name",  "", 10, TextField.ANY);

Command cmdS   = new Command("Save",    Command.HELP,     1);

tbs.addCommand(cmdS);
tbs.addCommand(cmdbck);
tbs.setCommandListener(this);

           // Arms run()'s 3-second timer, which ends the splash and adds the Edit command.
           otrf=System.currentTimeMillis();
           rfon=1;

    try{
           img=Image.createImage("/jallato/fimg.png");
       }catch(Exception exc){ }


        this.setCommandListener(this);
}

/**
 * Draws either the splash or the editor; on a full redraw it paints the frame and the page, then
 * on every call the current line, the cursor or menu highlight and the send status.
 */
protected void paint(Graphics g)
{
     out= Graphics.TOP|Graphics.LEFT;

w=getWidth();
h=getHeight();

if(w==101){siem=true;}

// While the splash is on, nothing else is drawn; the return keeps the editor hidden.
if(start==true){
                 if(startblue)
                 {
                    g.setColor(0,0,150);
                    g.fillRect(0,0,w,h);
                 }
                 try{

                      f=Image.createImage("/jallato/start.png");


                      // A 176-wide screen gets a full-screen image; others centre the 127-pixel
                      // image, so w=128 and h=160 put it at (0,16).
                      if(w==176){big176=Image.createImage("/jallato/176.png");}

                      if(w==176){g.drawImage(big176,0, 0, out);}
                      else
                      {g.drawImage(f, (w-127)/2, (h-127)/2, out);}
                    }catch(Exception exc){ }

                 return;
               }

cd=g;

if(FONT.equals("Small")){g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));}
if(FONT.equals("Medium")){g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));}
if(FONT.equals("Large")){g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_LARGE));}

        fn=g.getFont();

        g.setColor(0,0,0);

// Full redraw: background, the grey margins and, when the menu is shown, the frame, title and
// panel images, then the page.
if(sc==0){
           py=g.getFont().getHeight();
           fh=g.getFont().getHeight();
        g.setColor(255,255,255);

        g.fillRect  (0,0,getWidth(),getHeight());
        g.setColor(143,140,156);

        g.fillRect(0,0,bg-5,getHeight()) ;

        g.fillRect(0,0,getWidth(),bgy-3) ;

            g.setColor(0,0,0);

        // bgy is 35 only while the menu panel is shown, so the title and panel are drawn only
        // then.
        if(bgy>=35){
                    g.fillRect(bg-5,bgy-3,1,getHeight()) ;

                    g.fillRect(bg-5,bgy-3,getWidth(),1) ;
                    g.fillRect  (0,bgy-5,getWidth(),1);


            try{

                    f=Image.createImage("/jallato/title.png");
                    g.drawImage(f, 0, 0, 0);


                    f=Image.createImage("/jallato/panel.png");
                    pn2=Image.createImage("/jallato/panel2.png");
                    g.drawImage(f, 0, 15, 0);
               }catch(Exception exc){ }
                   }


                     if(init==1){init=0;}



                        // After an edit or a menu toggle ins is 1, so the lines already in ms are
                        // reflowed; otherwise the page is rebuilt from sbuf.
                        if(ins!=1){draw2(pnum);}
                        else
                        {
                           current();
                        }

                        ins=0;
                    sc=1;
}

// sta is set by a digit key, so the hint appears on the frame right after the key press.
if(sta==1){hlp(kno);}
if(fls==2){clhlp();}

      g.setColor(255,255,255);

      // The "T" is drawn white when t9 is on and otherwise in the margin's grey, so it only shows
      // in text-box mode.
      if(t9==1){}
      else{g.setColor(143,140,156);}

g.drawString("T", 2,h-fn.getHeight(), out);

// getxy must run first: curStr and kursor draw at the x and y it computes.
getxy();

curStr();

   if(mnu!=1){kursor();}
   else
   {
        blickMn();
   }

// Shows the send status from Net1.send at the top right while the menu is shown; status 7 also
// saves mess through note().
if(Net1.send==5&&mnu==1){cd.drawString("Se..", w-fn.stringWidth("Se.."), bgy-18, out);}
if(Net1.send==1&&mnu==1){cd.drawString(" Ok!", w-fn.stringWidth(" Ok!"), bgy-18, out);}
if(Net1.send==2&&mnu==1){cd.drawString(" Err", w-fn.stringWidth(" Err"), bgy-18, out);}
if(Net1.send==7&&mnu==1){cd.drawString(" !M", w-fn.stringWidth(" !M"), bgy-18, out);note();}

prs=0;
}

    /**
     * Tick loop. It loads the settings once, then compares the clock with the stored time stamps
     * on each pass.
     */
    public void run() {
Thread current=Thread.currentThread();

loadSet();

    while(current==thread){
                           time=System.currentTimeMillis();
                           tfls=time;
                           trf=time;

                           // Once more than 1000 ms pass after hlp stamps otfls, the hint times
                           // out and the next paint commits its letter.
                           if((tfls-otfls>1000)&&(fls==1)&&(otfls!=0)){fls=2;}
                           // Ends the splash, and 3 seconds after ins, del or ent restart the
                           // timer it forces a full redraw from sbuf.
                           if((trf-otrf>3000)&&(rfon==1))
                                                         {
                                                          sc=0;
                                                          rfon=0;
                                                          if(start==true){addCommand(cmded);}
                                                          start=false;
                                                         }

                               // Every 200 ms clr flips between 0 and 1, which drives the cursor
                               // and menu blink, and the screen repaints.
                               if((time-oldtime)>200)
                               {
                                   oldtime=time;

                                   if(krs>1){krs--;}

                                if(clr==0){clr=1;}  else{clr=0;}

                                   this.repaint();


                                    try {Thread.sleep(5);}
                                    catch (Exception e) {}
                               }
            }
        }


    /**
     * Routes a key: -10 toggles the menu, the menu and text-box modes get their own handlers, and
     * otherwise it does multi-tap entry, the mode toggle, delete and cursor moves.
     */
    protected void KEYPRESSED(int keyCode)
    {
drawcode=keyCode;

// Any key press clears the send status shown at the top right.
if(Net1.send>0){Net1.send=0;}

if(keyCode==-1&&siem==true){keyCode=-7;}

      if(start==true){return;}

      // trf holds the last tick time, so this pushes back a pending 3-second redraw while the user
      // keeps typing.
      otrf=trf;

        yml=ym;

      // Key -10 toggles the menu panel: showing it sets the top margin to 35, hiding it sets it to
      // 0, and either way the page is reflowed.
      if(keyCode==-10)
      {
       if(mnu==0)
             {
                 bgy=35;
                 sc=0;
                 mnu=1;
                 ins=1;
                 xs=0;
                 ys=0;
             }
       else
          {mnu=0;
           bgy=0;
           sc=0;
                 ins=1;
                 xs=0;
                 ys=0;
          }


       return;


     }

        if(mnu==1){mnu(keyCode);return;}

        if(t9==1){speed(keyCode);return;}

            if(keyCode==KEY_POUND){ent();}

            // A digit opens or advances the multi-tap hint; sta makes paint draw it.
            if((keyCode>=KEY_NUM0)&&(keyCode<=KEY_NUM9))
            {
             if(t9==1){MIDlet1.disp.setCurrent(tb);}
             else{key(keyCode);
              sta=1;
              }
            }


    if(keyCode==KEY_STAR)
    {
    if(t9==0){t9=1;}
    else
    {
    t9=0;
    }


    }

        // At the start of a line the cursor first moves to the end of the previous line, so del(1)
        // removes that line's last character; at the very start of the page nothing happens.
        if((keyCode==-7)||(keyCode==-8))
        {
           if(xm-1<0&&ym>0){ym--;xm=ms[ym].length();}
           if(xm-1<0&&ym==0){return;}

                del(1);
        }


            if((keyCode==-3)||(keyCode==-61)){x1=x;xm--;kur=0; if(xm<0){if(ym>0){ym--;xm=ms[ym].length();y1=y;}else{xm=0;}}}
            // Moving right stops at the end of the last line; at the end of any other line the
            // cursor wraps to column 0 of the next one.
            if((keyCode==-4)||(keyCode==-62)){if(xm+1>=ms[ym].length()&&(ms[ym+1]==null)){return;}x1=x;xm++;kur=1; if(xm>=ms[ym].length()){xm=0;ym++;}}

            if((keyCode==-1)||(keyCode==-59)){if(ym-1>=0){y1=y;kur=1;ym--;}}
            // Moving down is allowed only when a next line exists; getxy later clamps xm to the
            // new line's length.
            if((keyCode==-2)||(keyCode==-60)){if(ms[ym+1]!=null){y1=y;kur=1;ym++;}}

        ss=String.valueOf(keyCode);

        prs=1;

    }

/**
 * Inserts s at the cursor in ms and at the matching offset in sbuf, moves the cursor past it and
 * asks for a reflow redraw.
 */
public void ins(String s,int ix)
{
// The start position is saved because the wrap loop below moves the cursor, while the sbuf offset
// must be taken at the original spot.
int xoff=xm;
int yoff=ym;

     // Restarts run()'s 3-second timer so a full redraw from sbuf follows the edit.
     trf=time;
     otrf=time;
     rfon=1;

        String tmp=s;

        changes=true;
        i=0;
        int len=0;
             int yd=0;

    ms[ym]=ms[ym].substring(0, xm)+s+ms[ym].substring(xm, ms[ym].length());
        // Pixel width of the line up to the end of the inserted text; the wrap loop compares it
        // with the usable width w-bg.
        len=fn.stringWidth(ms[ym].substring(0, xm))+fn.stringWidth(s);

    xm+=s.length();

    // When the insertion pushes the line past the usable width w-bg, the cursor moves down a line
    // for each overflow. The first line is filled from the cursor's x, each later one from a line's
    // start, where getxy() gives x=-1. xm ends as the length of the part that wrapped; current()
    // performs the actual reflow of ms.
    while(len>=w-bg)
    {
    ym++;
    if(yd==0){bbuk=tslen(s,x);}else{bbuk=tslen(s,-1);}
    int ls=s.length();
    s=s.substring(bbuk,ls);
    len=fn.stringWidth(s);
    yd++;
    xm=s.length();
    }

  ofplus=0;

           i=0;
           while(i<yoff)
                        {
                         ofplus+=ms[i].length();
                         i++;
                        }

  ofplus+=xoff;

     sc=0;
     n=0;
     ins=1;
     str="";
     xs=0;
     ys=0;

     // tmp is the untouched input; s was shortened by the wrap loop.
     sbuf.insert(npage[pnum]+ofplus,tmp);

}

/**
 * Draws the multi-tap hint box: all of kno in grey on yellow, with the currently picked letter
 * drawn over it in black.
 */
public void hlp(String kno)
{
int xdl=0;
int ydl=0;

// On the first line the box goes one line below the cursor instead of one line above, so it stays
// in the text area.
if(ym==0){ydl=py*2;}

    cd.setColor(255,255,50);

// Shifts the box left by the amount it would overflow: x=90, bg=15, a 40-pixel kno and w=128 give
// 90+15+40+8-128=25.
if((x+bg+fn.stringWidth(kno)+8)>w){xdl=x+bg+fn.stringWidth(kno)+8-w;}

    cd.fillRect(x-4+bg-xdl,y-py+bgy+ydl,fn.stringWidth(kno)+8,py);


    cd.setColor(0,0,0);
    cd.setColor(170,170,170);

    cd.drawString(kno, x+bg-xdl , y-py+bgy+ydl, out);

    cd.setColor(0,0,0);
    // The picked letter is drawn at the width of the letters before it, so it lands exactly on its
    // grey copy.
    cd.drawString(kno.substring(knum,knum+1), x-xdl+bg+fn.stringWidth(kno.substring(0,knum)), y-py+bgy+ydl, out);

sta=0;
// The hint's time is set before the hint counts as shown, so run() never times it from an old value.
otfls=tfls;
fls=1;

}

// Clears the key hint and inserts the selected multi-tap character
public void clhlp()
{
int ydl=0;
int yml=0;

// Uses the same row as hlp; on the first line the box sat over line ym+1, otherwise over line
// ym-1, and that line is redrawn.
if(ym==0){ydl=py*2;yml=2;}

cd.setColor(255,255,255);
cd.fillRect(0+bg-3					      , y-py+bgy+ydl	               , w-bg+5	   , py);

cd.setColor(0,0,0);
if(ms[ym-1+yml]!=null){cd.drawString(ms[ym-1+yml], 0+bg,y-py+bgy+ydl, out);}
// Commits the letter picked in the hint at the cursor.
ins(kno.substring(knum,knum+1),1);

sta=0;
fls=0;

// Resets the hint timers and the multi-tap state so the next digit starts a new letter.
tfls=0;
otfls=0;

knum=0;
cod=0;
cdk=0;

}

/**
 * Multi-tap entry: repeated presses of one key step through its letters, and another key first
 * commits the pending letter.
 */
public void key(int cdk)
{
          // While a hint is shown, each further press advances the letter index.
          if(fls==1){knum++;}

         // For a different key the step is undone, the pending letter is committed and counting
         // restarts, so 2, 2, 3 inserts "b" and opens the hint for 3.
         if(fls==1&&cdk!=cod){
                               knum--;
                               clhlp();
                                knum=0;
                              }

            if(cdk==KEY_NUM0){kno=" +0";}
            if(cdk==KEY_NUM1){kno=".,-?!\'@:;/()1";}
            if(cdk==KEY_NUM2){kno="abc\u00e5\u00e42";}
            if(cdk==KEY_NUM3){kno="def\u00e93";}
            if(cdk==KEY_NUM4){kno="ghi4";}
            if(cdk==KEY_NUM5){kno="jkl5";}
            if(cdk==KEY_NUM6){kno="mno\u00f66";}
            if(cdk==KEY_NUM7){kno="pqrs7";}
            if(cdk==KEY_NUM8){kno="tuv\u00fc8";}
            if(cdk==KEY_NUM9){kno="wxyz9";}

            // Wraps around after the key's last character: for 2, with six characters, the seventh
            // press is back at "a".
            if(knum>kno.length()-1){knum=0;}

                          cod=cdk;
}

/**
 * Dispatches commands by type and label; labels are compared by reference, which matches here
 * because the commands are built from the same string literals.
 */
public void commandAction(Command c, Displayable d)
{

// Saves the settings form: copies the fields, stores them and returns to the editor.
if(c==cmdsave)
{
EMAIL=tf1.getString();
SEMAIL=tf2.getString();
FONT=fnt.getString(fnt.getSelectedIndex());
FORMAT=txfm.getString(txfm.getSelectedIndex());
saveSet();

sc=0;
            ins=1;
            xs=0;
            ys=0;
MIDlet1.disp.setCurrent(MIDlet1.displayable);
return;
}

// Toggles the menu like key -10 and swaps the Edit command for Menu and Clear or back.
if(c.getCommandType()==Command.SCREEN&&(c.getLabel()=="Menu"||c.getLabel()=="Edit"))
        {

       if(mnu==0)
             {
                 bgy=35;
                 sc=0;
                 mnu=1;
                 ins=1;
                 xs=0;
                 ys=0;
            removeCommand(cmdprs);
            removeCommand(cmdclr);
                 addCommand(cmded);

             }
       else
          {
            removeCommand(cmded);
            addCommand(cmdprs);
        addCommand(cmdclr);
              mnu=0;
              bgy=0;
          sc=0;
                 ins=1;
                 xs=0;
                 ys=0;
          }

        }

        // Clear acts as the delete key; being typed BACK, it also runs the BACK block below.
        if(c.getCommandType()==Command.BACK&&c.getLabel()=="Clear")
          {

                   KEYPRESSED(-7);
          }

               if(c.getCommandType()==Command.SCREEN&&c.getLabel()=="Insert")
                                      {

                                        ins(tb.getString(),1);
                                       tb.setString("");
                                      MIDlet1.disp.setCurrent(MIDlet1.displayable);
                                      }

               if(c.getCommandType()==Command.SCREEN&&c.getLabel()=="Select ")
                                      {

                                         if(lss.getString(lss.getSelectedIndex())=="Exit"){MIDlet1.quitApp();}
                                         if(lss.getString(lss.getSelectedIndex())=="Settings"){setting();}
                                      }

               // Sends the whole document to the address typed in tbm, using the sender address
               // from the settings.
               if(c.getCommandType()==Command.SCREEN&&c.getLabel()=="Send")
                                      {
                                     Net1.send=5;
                                     Net1 net=new Net1();
                                     Net1.to=tbm.getString();

                                     if(FORMAT.equals("Plain text"))
                                                           {
                                                            Net1.text="!"+sbuf;
                                     						} else {  Net1.text = sbuf.toString(); 	}

                      Net1.ver="1.10R";
                          Net1.from=SEMAIL;
                      net.send();
                                      sc=0;
                                            ins=1;
                                            xs=0;
                                            ys=0;
              MIDlet1.disp.setCurrent(MIDlet1.displayable);
                                      }


           // Opening a file resets the cursor and page table, clears the lines and replaces sbuf
           // with the file's text.
           if(c.getCommandType()==Command.SCREEN&&c.getLabel()=="Select")
                                      {
                                       init=1;
                                         newLoad();
                                         clms();
                                            loadF(ls.getString(ls.getSelectedIndex()));
                                         MIDlet1.disp.setCurrent(MIDlet1.displayable);
                                      }

           // Deletes the chosen file's record store; a failed delete is ignored and the editor
           // comes back.
           if(c.getCommandType()==Command.SCREEN&&c.getLabel()=="Delete")
                                      {
                                         try { RecordStore.deleteRecordStore(ls.getString(ls.getSelectedIndex())); }
                                            catch(RecordStoreException rse) { }

                                         sc=0;
                                         ins=1;
                                         xs=0;
                                         ys=0;
                                         MIDlet1.disp.setCurrent(MIDlet1.displayable);
                                      }

        // Every BACK command, Clear included, returns to the editor with a reflow redraw.
        if(c.getCommandType()==Command.BACK)
          {

                   sc=0;
           ins=1;
           xs=0;
           ys=0;
                 MIDlet1.disp.setCurrent(MIDlet1.displayable);
          }

               // Confirms a new file: empties the document to three spaces and resets the cursor,
               // pages and txp.
               if(c.getCommandType()==Command.OK &&c.getLabel()=="Yes")
                                      {

                                          newLoad();
                                          sbuf.delete(0,sbuf.length());
                                          sbuf.append("   ");

                                             sc=0;
                                             ym=0;
                                             xm=0;
                                             i=0;
                                           while(i<txp.length){txp[i]=null;i++;}

                                             txt="  ";
                                             init=1;
                                             xm=0;
                                           ym=0;
                                           pnum=0;

                                         MIDlet1.disp.setCurrent(MIDlet1.displayable);
                                      }

       // Only the file-name box's Save is typed HELP. The editor is shown before saving, so the
       // error alert from saveF appears over it.
       if(c.getCommandType()==Command.HELP )
                                      {

                                             sc=0;
            ins=1;
            xs=0;
            ys=0;

                                         MIDlet1.disp.setCurrent(MIDlet1.displayable);
                                        saveF(tbs.getString());
                                      }



}

/**
 * Counts how many leading characters of str fit when drawn from pixel x before the edge w-bg; with
 * w-bg=113, x=100 and 6-pixel characters it returns 2, since 100+12 is less than 113 but 100+18 is
 * not.
 */
public int tslen(String str,int x)
{

      String tmp="";
    i=0;
    while(i<str.length())
             {

              bbuk=fn.stringWidth(tmp+str.substring(i, i+1));

              if(x+bbuk<w-bg)
                {
                 tmp+=str.substring(i, i+1);
                 i++;
                }
              else{break;}

             }

return i;
}

/**
 * Deletes the character before the cursor from ms and sbuf; callers make sure xm is at least 1.
 */
public void del(int x)
{

        changes=true;
        i=0;

     trf=time;
     otrf=time;
     rfon=1;


            ms[ym]=ms[ym].substring(0, xm-1)+ms[ym].substring( xm, ms[ym].length());

        ofplus=0;

 while(ms[i]!=null)
            {
                if(i==ym){ofplus+=xm-1;break;}
                ofplus+=ms[i].length();
                i++;
            }

     sc=0;
     n=0;
     ins=1;
     str="";
     xs=0;
     ys=0;

     // The cursor steps back only after ofplus is computed from the old column.
     xm--;
     sbuf.deleteCharAt(npage[pnum]+ofplus);
}

/**
 * Turns the cursor position into pixels, first stepping ym back while it points past the last line
 * and clamping xm to the line length.
 */
public void getxy()
{
int fl=0;

while(ms[ym]==null)
{
ym--;fl=1;

}

if(xm>ms[ym].length()){xm=ms[ym].length();}

      // At column 0 this gives x=-1, which the wrap logic in ins relies on for lines after the
      // first.
      x=fn.stringWidth(ms[ym].substring(0,xm))-1;
      y=ym*py;

// After a forced step back the old position is set to the new one, so kursor does not erase a cell
// that no longer exists.
if(fl==1){x1=x;y1=y;fl=0;}
}

/**
 * Inserts the line-break mark, which draw2 ends a line on.
 */
public void ent()
{

     trf=time;
     otrf=time;
     rfon=1;

     ins("°",1);




     ins=1;

     sc=0;
}

public void clms(){i=0; while(i<ms.length){ms[i]=null;i++;}}

/**
 * Menu key handling: up and down change pages, left and right move the highlight, and keys 1 to 7
 * open New, Open, Save, Delete, Settings, Send and Exit.
 */
public void mnu(int code)
{


    // The select keys turn the highlighted panel item 0..6 into the key codes of 1..7. This way the
    // panel and the number keys share the actions below.
    if((code==-5)||(code==KEY_POUND)||(code==-6)||(code==-10))
                    {
                      if(mxnum==0){code=KEY_NUM1;}
                      if(mxnum==1){code=KEY_NUM2;}
                      if(mxnum==2){code=KEY_NUM3;}
                      if(mxnum==3){code=KEY_NUM4;}
                      if(mxnum==4){code=KEY_NUM5;}
                      if(mxnum==5){code=KEY_NUM6;}
                      if(mxnum==6){code=KEY_NUM7;}
                    }


    // A page change only needs a full redraw; draw2 starts the page at npage[pnum].
    if((code==-2)||(code==-60)){pnum++;sc=0;}
    if((code==-1)||(code==-59)){if(pnum-1>=0){pnum--;}sc=0;}

    // The highlight wraps around: left from item 0 goes to 6, right from 6 goes to 0.
    if((code==-3)||(code==-61)){mxnum--; if(mxnum<0){mxnum=6;}}
    if((code==-4)||(code==-62)){mxnum++; if(mxnum>6){mxnum=0;}}


    if(code==KEY_NUM1)
             {
         Form fm = new Form("New File");
         fm.append("Close a file without saving and create new?");

         fm.addCommand(cmdok);
         fm.addCommand(cmdbck);

         MIDlet1.disp.setCurrent(fm);
         fm.setCommandListener(this);
             }






    if(code==KEY_NUM3)
             {
                  MIDlet1.disp.setCurrent(tbs);
             }

    if(code==KEY_NUM2)
             {
             list();
             }

    if(code==KEY_NUM4)
             {
             list2();
             }

    if((code==KEY_NUM5)){
                   setting();
                   }

    if((code==KEY_NUM7)){MIDlet1.quitApp();}

    // The recipient box is prefilled with the default address from the settings.
    if((code==KEY_NUM6)){
                    tbm = new TextBox("Enter email",EMAIL, 50, TextField.ANY);
                    tbm.addCommand(cmdbck);
                    tbm.addCommand(new Command("Send", Command.SCREEN, 1));
                    tbm.setCommandListener(this);

                    MIDlet1.disp.setCurrent(tbm);

                    }
}

public void drawPage(int num)
{

}

/**
 * Blinks a block cursor on the character under the cursor, inverted when clr is 0 and normal when
 * it is 1, and restores the cell the cursor left.
 */
public void kursor(){

                        // At the end of a line there is no character, so the block is 1 pixel wide
                        // and empty.
                        if(xm<ms[ym].length())
                                                   {
                                                    buk=fn.stringWidth(ms[ym].substring(xm,xm+1));
                                                    bk=ms[ym].substring(xm,xm+1);
                                                   }
                                              else {buk=1;bk="";}

                    if(clr==0){
                                   cd.setColor(0,0,0);
                                   cd.fillRect(x+bg, y+bgy, buk, fn.getHeight());

                                   cd.setColor(255,255,255);
                                   cd.drawString(bk, x+bg+1, y+bgy, out);

                              }


                    if(clr==1){
                                   cd.setColor(255,255,255);
                                   cd.fillRect(x+bg, y+bgy, buk, fn.getHeight());
                                   cd.setColor(0,0,0);
                                   cd.drawString(bk, x+bg+1, y+bgy, out);

                              }



// When the cursor moved, the old cell is redrawn with its saved character and the new cell becomes
// the saved one.
if((x1!=x)&&(y1!=y)){
                    cd.setColor(255,255,255);
                    cd.fillRect(x1+bg, y1+bgy, obuk, fn.getHeight());
                    cd.setColor(0,0,0);
                    cd.drawString(obk, x1+bg+1, y1+bgy, out);

                    obk=bk;obuk=buk;
                    x1=x;y1=y;
                    }

                    if(x1!=x){


                             cd.setColor(255,255,255);
                             cd.fillRect(x1+bg, y1+bgy, obuk, fn.getHeight());

                             cd.setColor(0,0,0);
                             cd.drawString(obk, x1+bg+1, y1+bgy, out);

                             obk=bk;obuk=buk;
                             x1=x;

                             }

                      if(y1!=y){
                             cd.setColor(255,255,255);
                             cd.fillRect(x1+bg, y1+bgy, obuk, fn.getHeight());
                             cd.setColor(0,0,0);
                             cd.drawString(obk, x1+bg+1, y1+bgy, out);

                             obk=bk;obuk=buk;
                             y1=y;

                              }
                          }

// Redraws the lines, moving the overflowing tail of a line to the next one
public void current(){
                        // Each line wider than the screen sheds its trailing characters one at a
                        // time into ks, which is prepended to the next line, so overflow cascades
                        // down as later lines are checked; xs and ys must be 0 beforehand, which
                        // every caller that sets ins ensures.
                        i=0;
                       while(ms[i]!=null)
                          {
                                               String sub=ms[i];

                      String ks="";

                      if(fn.stringWidth(sub)+bg>w)
                {
                 while(fn.stringWidth(sub)+bg>w) {ks=sub.substring(sub.length()-1)+ks;
                                                                                  sub=sub.substring(0,sub.length()-1);
                                                                                 }
                 ms[i]=sub;

              	    cd.setColor(255,255,255);
                    cd.fillRect(xs+bg , ys+bgy, w-bg  , fn.getHeight());
              	    cd.setColor(0,0,0);


                 cd.drawString(ms[i],xs+bg, ys+bgy, out);

                 // Past the last line, the overflow becomes a new line.
                 if(ms[i+1]!=null){ms[i+1]=ks+ms[i+1];}
                 else
                 {ms[i+1]=ks;}

                        ys+=fn.getHeight();

                }
            else
              {
              	    cd.setColor(255,255,255);
                    cd.fillRect(xs+bg , ys+bgy, w-bg  , fn.getHeight());
              	    cd.setColor(0,0,0);

              cd.drawString(sub, xs+bg, ys+bgy, out);

              ys+=fn.getHeight();
              }

              i++;
                          }
}

/**
 * Redraws the cursor's line on every frame, wiping the row first so typed or deleted characters
 * show before the next full redraw.
 */
public void curStr()
{
cd.setColor(255,255,255);
cd.fillRect(0+bg-3					      , y+bgy	               , w-bg+5	   , py);
cd.setColor(0,0,0);
cd.drawString(ms[ym], 0+bg,y+bgy, out);
}

public void clearTXP(){i=0;while(i<txp.length){txp[i]=null;i++;}}

/**
 * Resets the cursor, the page index and every page start to 0, so draw2 recomputes the page breaks
 * from the start of sbuf.
 */
public void newLoad()
{
  sc=0;
  xm=0;
  ym=0;
  xs=0;
  ys=0;


  pnum=0;
  i=0;
  while(i<npage.length){npage[i]=0;i++;}
}

/**
 * Key handling in text-box mode: digits open tb, left and right jump a word, and up and down
 * change pages.
 */
public void speed(int code)
{
          // Keys -6 and -10 toggle the menu panel as in KEYPRESSED.
          if((code==-6)||(code==-10))
                 {
                  if(mnu==0)
                        {
                         bgy=35;
                         sc=0;
                         ins=1;
                         mnu=1;
                         xs=0;
                         ys=0;
                        }
                  else
                     {mnu=0;
                      bgy=0;
                      sc=0;
                      ins=1;
                      xs=0;
                      ys=0;
                     }
                 }

     if(code==KEY_POUND){ent();}

     if((code>=KEY_NUM0)&&(code<=KEY_NUM9)){MIDlet1.disp.setCurrent(tb);}

    if(code==KEY_STAR)
    {
    if(t9==0){t9=1;}  else{t9=0;}
    }

    if((code==-2)||(code==-60)){pnum++;sc=0;}
    if((code==-1)||(code==-59)){if(pnum-1>=0){pnum--;}sc=0;}

    if((code==-4)||(code==-62)){findR();}
    if((code==-3)||(code==-61)){findL();}


        if((code==-7))
        {
           if(xm-1<0&&ym>0){ym--;xm=ms[ym].length();}
           if(xm-1<0&&ym==0){return;}

                del(1);
        }


}

public void findR()
{

   // At the end of a line with a next line, the search starts at column 0 of the next line.
   if((xm==ms[ym].length())&&(ms[ym+1]!=null)){ym++;xm=0;}

   // Moves to the next space and then past it: in "ab cd" from column 0 it stops on the space at 2
   // and ends at 3.
   while(xm<ms[ym].length()-1){xm++;if(ms[ym].substring(xm,xm+1).equals(" ")){break;}}
   xm++;

}

public void findL()
{

      // At column 0 the search continues from the end of the previous line.
      if((xm==0)&&(ym!=0)){ym--;xm=ms[ym].length();}

      // Stops on the previous space itself: in "ab cd" from column 5 it ends at 2.
      while(xm>0){xm--;if(ms[ym].substring(xm,xm+1).equals(" ")){break;}}

}

public void saveF(String fname)
{
// Each file store holds a single record, which loadF() reads. It is written over in place, so a
// save that fails leaves the old file as it was, closes the store and says so.
RecordStore rs=null;
try{
     // Passing true creates the store when it does not exist yet, so a new name makes a new file.
     rs=RecordStore.openRecordStore(fname, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream     dos  = new DataOutputStream(baos);

                   try
                      {

                       if(fname.equals("!Info"))
                                               {
                                                 dos.writeUTF(mess);
                                                 mess="";
                                               }
                       else
                       {
                           dos.writeUTF(sbuf.toString());

                       }

                        dos.close();
                        baos.close();
                       }
                     catch (IOException e1)
                       {

                       }


          byte[] bStore = baos.toByteArray();
          // The first record found is overwritten; an empty store gets a new record.
          if(rs.getNumRecords()>0){rs.setRecord(rs.enumerateRecords(null,null,false).nextRecordId(), bStore, 0, bStore.length);}
          else{rs.addRecord(bStore, 0, bStore.length);}


rs.closeRecordStore();

}catch (Exception e)
                {
                 try{rs.closeRecordStore();}catch(Exception e2){ }
                 MIDlet1.disp.setCurrent(new Alert("Save", "File not saved", null, AlertType.ERROR), MIDlet1.displayable);
                }

}

/**
 * Shows all record stores except the settings store as files to open.
 */
public void list(){
                   ls=new List("File list", List.IMPLICIT);
                   ls.addCommand(cmdsl);
                   ls.addCommand(cmdbck);
                try
                    {
                      String lst[]=RecordStore.listRecordStores();
                      i=0;

                      while(i<lst.length)
                                        {
                                         if(!lst[i].equals("settings111222")){ls.append(lst[i],img);}

                                         i++;
                                        }
                      ls.setCommandListener(this);
                      MIDlet1.disp.setCurrent(ls);
                    }
                  catch(Exception rse)
                    {
                      // When the stores cannot be listed, the list is shown empty under "No files"
                      // without its Select command.
                      ls.setTitle("No files");
                          ls.removeCommand(cmdsl);
                    }


                   ls.setCommandListener(this);
                   MIDlet1.disp.setCurrent(ls);
                  }

/**
 * Same list as list(), but its command deletes the chosen store.
 */
public void list2(){
                   ls=new List("Delete File", List.IMPLICIT);
                   ls.addCommand(cmddel);
                   ls.addCommand(cmdbck);
                try
                    {
                      String lst[]=RecordStore.listRecordStores();
                      i=0;
                      while(i<lst.length)
                                        {
                                         if(!lst[i].equals("settings111222")){ls.append(lst[i],img);}

                                         i++;
                                        }
                      ls.setCommandListener(this);
                      MIDlet1.disp.setCurrent(ls);
                    }
                  catch(Exception rse)
                    {
                      ls.setTitle("No files");
                          ls.removeCommand(cmddel);
                    }


                   ls.setCommandListener(this);
                   MIDlet1.disp.setCurrent(ls);
                  }

/**
 * Replaces sbuf with the UTF string in the named store; if the store is new or empty or reading
 * fails, sbuf ends up empty.
 */
public void loadF(String fname){

 String tmp="";
try
    {
     // Opening with true creates the store, so a name that is not there becomes an empty file.
     RecordStore rs=RecordStore.openRecordStore(fname,true);
     RecordEnumeration re=rs.enumerateRecords(null,null,false);

    if(re.hasNextElement())
          {
           byte[] data=re.nextRecord();

           ByteArrayInputStream bais=new ByteArrayInputStream(data);


           DataInputStream      dis=new DataInputStream(bais);

           try
             {

              tmp=dis.readUTF();

              dis.close();
              bais.close();

             }
           catch (IOException e){}

          }

    rs.closeRecordStore();

    }
    catch (RecordStoreException e)
       { }



             sbuf.delete(0, sbuf.length());
     sbuf.append(tmp);

}

/**
 * Blinks the highlighted menu item: on clr 0 the second panel image is drawn clipped to the item's
 * x range, so with mxnum 2 only x 37 to 53 changes; on clr 1 the plain panel covers it again.
 */
public void blickMn()
{
             if(clr==0)
                 {
                    cd.clipRect(mx1[mxnum],15,mx2[mxnum]-mx1[mxnum],15);
                    cd.drawImage(pn2, 0, 15, 0);
                    // The clip is reset to the full screen so later drawing is not cut off.
                    cd.setClip(0, 0, w, h);
                }

            if(clr==1){
                         cd.drawImage(f, 0, 15, 0);
                      }
}

/**
 * Reads a resource as text, maps each character through Net1.convert, drops '\n' and turns '\r'
 * into the line-break mark; it returns null when the resource is missing and what it read so far
 * when reading fails.
 */
public StringBuffer read(String filename)
    {
        StringBuffer buffer = null;
        InputStreamReader isr = null;
        try
        {

             InputStream is = getClass().getResourceAsStream(filename);

             if (is == null)
                 throw new Exception("File Does Not Exist");


            isr = new InputStreamReader(is);
             buffer = new StringBuffer();
             int ch;
             while ((ch = isr.read()) > -1)
             {
                 if ((ch != '\r') && (ch != '\n'))
                   {

            buffer.append(Net1.convert((char)ch));

                   }

                 if (ch == '\r')
                 {
                     buffer.append('°');

                 }
             }

             if (isr != null)
                isr.close();
        }
        catch (Exception e)
        {
        }

             return buffer;
    }

/**
 * Builds the Settings/Exit list handled by the "Select " branch of commandAction.
 */
public void send2()
{
lss=new List("Setting", List.IMPLICIT);
lss.append("Settings", null);
lss.append("Exit", null);

lss.addCommand(new Command("Select ", Command.SCREEN, 1));
lss.addCommand(cmdbck);
lss.setCommandListener(this);
MIDlet1.disp.setCurrent(lss);
}

/**
 * Cuts page num of sbuf into lines in ms and draws them: a line ends when the next character would
 * pass the right edge or after the line-break mark, and the page ends when no further line fits.
 */
public void draw2(int num)
{

// The lines of the previous page are cleared so the first null still marks the end of this page.
clms();

xs=0;
ys=0;
str="";
n=0;

        changes=false;
i=npage[num];
while(i<sbuf.length())
{sub=String.valueOf(sbuf.charAt(i));

        // A one-character string's hashCode is its char code, so this test matches the "°" mark,
        // which is kept at the end of its line.
        if(fn.stringWidth(str+sub)+bg>w||sub.hashCode()==176){
        if(sub.hashCode()==176){str+=sub;sub="";}
                                         ms[n]=str;

                          cd.drawString  (str, xs+bg , ys+bgy, out);
                          str=sub;


                     ys+=py;

                     // After line n the page ends once (n+1)*py+2*py is more than h; the current
                     // index is recorded as the next page's start.
                     if(((n+1)*py+py+py)>h){str="";if(i<sbuf.length()){npage[num+1]=i;}break;}

                     n++;
                         }
                  else
              {str+=sub;
              }

i++;
}

      // The last unfinished line is drawn and stored only when it is not empty, or when it is the
      // page's only line, so an empty page still has a line for the cursor; the page-break path
      // above clears it.
      if(str!=""||n==0){cd.drawString  (str, xs+bg , ys+bgy, out);ms[n]=str;}
}

public void note(){if(mess!=""){saveF("!Info");}}

/**
 * Builds the settings form from freshly loaded values: font size, default and sender addresses,
 * and file format.
 */
public void setting()
{

     Form fset = new Form("Settings");

    loadSet();

    fnt=new ChoiceGroup("Font size", ChoiceGroup.EXCLUSIVE);

    fnt.append("Small", null);
    fnt.append("Medium", null);
    fnt.append("Large", null);

if(FONT.equals("Small")){fnt.setSelectedIndex(0, true);}
if(FONT.equals("Medium")){fnt.setSelectedIndex(1, true);}
if(FONT.equals("Large")){fnt.setSelectedIndex(2, true);}

    fset.append(fnt);



    tf1=new TextField("Default email", EMAIL, 50, TextField.ANY);
    fset.append(tf1) ;

    tf2=new TextField("Sender email", SEMAIL, 50, TextField.ANY);
    fset.append(tf2) ;

    txfm=new ChoiceGroup("File format", ChoiceGroup.EXCLUSIVE);
    txfm.append("RTF", null);
    txfm.append("Plain text", null);


    // Any stored format other than "Plain text" shows as RTF.
    if(FORMAT.equals("Plain text")){txfm.setSelectedIndex(1, true);} else {txfm.setSelectedIndex(0, true);}


    fset.append(txfm);

    fset.addCommand(cmdsave);
    fset.addCommand(cmdbck);

    fset.setCommandListener(this);



    MIDlet1.disp.setCurrent(fset);


}

/**
 * Reads the four settings in the order saveSet writes them: default address, font, format, sender
 * address. If the store is empty they keep their current values, and if a read fails the ones
 * already read stay set.
 */
public void loadSet()
{

 String tmp="";
try
    {
     RecordStore rs=RecordStore.openRecordStore("settings111222",true);
     RecordEnumeration re=rs.enumerateRecords(null,null,false);

    if(re.hasNextElement())
          {
           byte[] data=re.nextRecord();

           ByteArrayInputStream bais=new ByteArrayInputStream(data);
           DataInputStream      dis=new DataInputStream(bais);

           try
             {

              EMAIL=dis.readUTF();
              if(EMAIL==null){EMAIL="***";}

              FONT=dis.readUTF();
              if(FONT==null){FONT="Medium";}

              FORMAT=dis.readUTF();
              if(FORMAT==null){FORMAT="RTF";}

              SEMAIL=dis.readUTF();
              if(SEMAIL==null){SEMAIL="sender@company.example";}

              dis.close();
              bais.close();

             }
           catch (IOException e){}

          }

    rs.closeRecordStore();

    }
    catch (RecordStoreException e)
       { }


}

/**
 * Writes the four settings in the order loadSet reads them back; changing one order without the
 * other would swap the values.
 */
public void saveSet()
{

// The settings record is written over in place, so a save that fails keeps the old settings.
try{

     RecordStore rs=RecordStore.openRecordStore("settings111222", true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream     dos  = new DataOutputStream(baos);

                   try
                      {
                        dos.writeUTF(EMAIL);
                        dos.writeUTF(FONT);
                        dos.writeUTF(FORMAT);
                        dos.writeUTF(SEMAIL);

                        dos.close();
                        baos.close();
                       }
                     catch (IOException e1)
                       {

                       }


          byte[] bStore = baos.toByteArray();
          // Reuses the first record's id, so the settings store keeps a single record.
          if(rs.getNumRecords()>0){rs.setRecord(rs.enumerateRecords(null,null,false).nextRecordId(), bStore, 0, bStore.length);}
          else{rs.addRecord(bStore, 0, bStore.length);}


rs.closeRecordStore();

}catch (RecordStoreException e)
                { }

}

}
