package com.renrino.remote;

import java.io.DataOutputStream;
import java.io.IOException;

public class ProxyDataPacket extends EventMessage
{
    public int sessionId;
    public int length;
    public byte[] payload;

    public ProxyDataPacket()
    {
        type = 0x10;
    }

    @Override
    protected void writePayload(DataOutputStream dos)
            throws IOException
    {
        super.writePayload(dos);

        // Three zero padding bytes come before the session id.
        dos.writeByte(0);
        dos.writeByte(0);
        dos.writeByte(0);
        dos.writeInt(sessionId);
        dos.writeInt(length);
        // Writes only the first length bytes, so length must not exceed payload.length.
        dos.write(payload, 0, length);
    }
}
