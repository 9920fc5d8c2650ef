package com.renrino.remote;

import java.io.DataOutputStream;
import java.io.IOException;

public class PointerPacket extends EventMessage
{
    public byte action;
    public int posX;
    public int posY;

    public PointerPacket()
    {
        type = 0x05;
    }

    @Override
    protected void writePayload(DataOutputStream dos)
            throws IOException {
        super.writePayload(dos);

        dos.writeByte(action);
        // Coordinates go out as 16 bits, and higher bits of posX and posY are dropped.
        dos.writeShort(posX);
        dos.writeShort(posY);
    }
}
