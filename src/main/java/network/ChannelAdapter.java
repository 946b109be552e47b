package network;

import android.content.Context;

import anetwork.channel.aidl.adapter.b_2;

/**
 * Passes the context and a fixed 1 to the b_2 constructor.
 */
public class ChannelAdapter extends b_2 {

    public ChannelAdapter(Context context) {
        super(context, 1);
    }
}
