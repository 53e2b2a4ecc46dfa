// Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: a message to send.
package javax.wireless.messaging;

/**
 * Empty here, unlike JSR 120's Message, which declares address and timestamp methods.
 */
public interface Message
{
}
