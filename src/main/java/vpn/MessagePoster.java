/*
 * Runnable that sends one message to an OvpnSession, adding a fixed prefix and a trailing newline;
 * sendToClient posts it to the session's handler.
 */
package vpn;

import util.StringDecoder;

public class MessagePoster implements Runnable
{
    public final OvpnSession client;
    public final String message;

    public void run()
    {
        client.post_cc_msg(StringDecoder.decode("", "") +message+"\n");
    }

    public MessagePoster(OvpnSession client, String message)
    {
        this.client= client;
        this.message= message;
    }
}
