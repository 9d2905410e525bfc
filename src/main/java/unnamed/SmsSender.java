package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread 
{
    private String message;
    private String address;
    private int mode;
    private LoginScreen listener;
    
    public SmsSender(String address, String message, int mode, LoginScreen listener)
    {
        this.message = message;
        this.address = address;
        this.mode = mode;
        this.listener = listener;
    }
    
    public final void run()
    {
		LoginScreen statusScreen = new LoginScreen();
		MainCanvas.pushScreen(statusScreen);
        MessageConnection conn = null;
        
        try 
        {
            final String addr = "sms://" + address;
            
            conn = (MessageConnection) Connector.open(addr);
            
            final TextMessage textMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            
            textMessage.setAddress(addr);
            textMessage.setPayloadText(message);
            conn.send(textMessage);
            
            // Modes other than 3 add a line asking the user to wait for a confirmation message.
            AlertScreen alarmScreen = new AlertScreen(null, "SMS", "Sms berhasil terkirim\r\nsms-service.example" 
                    + (mode != 3 ? ". Silahkan menuggu sms konfirmasi By: operator01" : "."));
            MainCanvas.pushScreen(alarmScreen);
            
            // Mode 0 also clears the stored sms, sc and reg.msg preferences, and only after a
            // successful send.
            if (mode == 0)
            {
            	PrefStore.remove("sms");
            	PrefStore.remove("sc");
            	PrefStore.remove("reg.msg");
            }
        }
        catch (java.lang.SecurityException se)
        {
            AlertScreen alarmScreen = new AlertScreen(null, "SMS Error", "Kamu tidak memperbolehkan aplikasi ini untuk mengirim sms");
            MainCanvas.pushScreen(alarmScreen);
            return;
        }
        catch (java.lang.Exception e)
        {
            AlertScreen alarmScreen = new AlertScreen(null, "SMS Error", "Tidak bisa mengirim sms, cek pulsa kamu.");
            MainCanvas.pushScreen(alarmScreen);
            return;
        }
        finally
        {
            // Runs on success and failure alike; a failing close is ignored.
            if (conn != null)
            {
                try 
                {
                    conn.close();
                } 
                catch (IOException ioe){}
            }
        }
    }
}
