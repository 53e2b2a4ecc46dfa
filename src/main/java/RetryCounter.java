/*
 * Opens an SMS connection, builds a text message and sends it, trying up to three times. The
 * connection is closed after each try, whether the send worked or not.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Sends the fee message (one yuan) that opens the next stage.
public class RetryCounter
{
  private static final String number = "5550100";
  private static final int tries = 3;

  // Returns 0 once a message is sent, else the number of failed tries.
  public int count()
  {
    for (int i = 0; i < tries; i++) {
      try
      {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
        try
        {
          TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
          message.setPayloadText("NEXT");
          connection.send(message);
          // Returning inside the try still runs the finally block, so the connection is closed
          // before the 0 comes back.
          return 0;
        } finally {
          connection.close();
        }
      } catch (IOException e) {
        // Only IOException is caught; any other failure leaves the loop and goes to the caller.
        System.out.println("error sending the fee message");
      }
    }
    return tries;
  }
}
