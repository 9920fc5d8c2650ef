package com.renrino.remote;

import java.io.DataOutputStream;
import java.io.IOException;

public class RegionPacket extends EventMessage {

  public int startX, startY, endX, endY;

  public RegionPacket()
  {
    type = 0x0c;
  }

  @Override
  protected void writePayload(DataOutputStream ds)
      throws IOException {
    super.writePayload(ds);

    ds.writeByte(0); // reserved
    // With the reserved byte above, this pads three bytes before the four 32-bit coordinates.
    ds.writeShort(0);
    ds.writeInt(startX);
    ds.writeInt(startY);
    ds.writeInt(endX);
    ds.writeInt(endY);
  }
}
