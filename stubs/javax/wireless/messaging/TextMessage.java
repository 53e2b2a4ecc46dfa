// Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: a text message.
package javax.wireless.messaging;

/**
 * Lacks getPayloadText, which JSR 120's TextMessage also declares.
 */
public interface TextMessage
  extends Message
{
  void setPayloadText(String text);
}
