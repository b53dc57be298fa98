package jallato;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends the document to the mail gateway named by the suite's Gateway-URL attribute.
 */
public class Net1 implements Runnable
{
     /**
      * 0 none, 5 sending, 1 ok, 2 error, 7 the gateway sent a message back (word.mess).
      */
     static int send=0;

     static String to="";
     static String text="";
     static String ver="";
     static String from="";

// The work is done in its own thread, so paint() can show "Se.." meanwhile.
public void send()
{
new Thread(this).start();
}

public void run()
{
HttpConnection hc=null;
try{
     hc=(HttpConnection)Connector.open(MIDlet1.midlet.getAppProperty("Gateway-URL"));
     hc.setRequestMethod(HttpConnection.POST);
     hc.setRequestProperty("Content-Type", "application/octet-stream");

        DataOutputStream dos=hc.openDataOutputStream();
        dos.writeUTF(to);
        dos.writeUTF(from);
        dos.writeUTF(ver);
        dos.writeUTF(text);
        dos.close();

     if(hc.getResponseCode()!=HttpConnection.HTTP_OK){send=2;}
     else
     {
        InputStreamReader isr=new InputStreamReader(hc.openInputStream(), "UTF-8");
        StringBuffer buffer=new StringBuffer();
        int ch;
        while((ch=isr.read())>-1){buffer.append(convert((char)ch));}
        isr.close();

        // An answer with a text is a message for the user.
        if(buffer.length()>0){word.mess=buffer.toString();send=7;}
        else{send=1;}
     }
   }catch(IOException e){send=2;}

try{if(hc!=null){hc.close();}}catch(IOException e){ }
}

/**
 * Turns a character read from a stream into the one the editor holds: a line break becomes the
 * editor's marker.
 */
public static char convert(char c)
{
if(c=='\n'){return '°';}
return c;
}

}
