// Stand-in for the SMS centre, a billing service that is not rebuilt here. MicroEmulator opens
// "sms://" addresses through this class. Every message answers unpaid: send throws an IOException.
// Only a test's own call may set deliver, so that send goes through.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection
  implements ConnectionImplementation, MessageConnection
{
  public static boolean deliver = false;

  public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
  {
    return this;
  }

  public Message newMessage(String type)
  {
    return new TextMessage() {
      public void setPayloadText(String text)
      {
      }
    };
  }

  public void send(Message message) throws IOException
  {
    if (!deliver)
      throw new IOException("unpaid");
  }

  public void close()
  {
  }
}
