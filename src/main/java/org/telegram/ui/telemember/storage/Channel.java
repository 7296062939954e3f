/*
 * Holds one channel id string, the value ChannelDatabase writes to its channel_id column.
 */
package org.telegram.ui.telemember.storage;

public class Channel {
    private  String channelId;

    public String getChannelId()
    {
        return channelId;
    }

    public void setChannelId(String aChannelId)
    {
        channelId = aChannelId;
    }
}
