package com.renrino.remote;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Event of type 0x0a that writes only what EventMessage.writePayload writes.
 */
public class PingPacket extends EventMessage
{
    public PingPacket()
    {
        type = 0x0a;
    }

    @Override
    protected void writePayload(DataOutputStream ds)
            throws IOException
    {
        super.writePayload(ds);
    }
}
