/*
 * Builds the key event sent to the remote side. A caller sets pressed and keyCode, and
 * writePayload writes them after whatever the superclass writes. The two static tables turn
 * characters into the keysyms used for keyCode, and they are filled once when the class loads.
 */
package com.renrino.remote;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Key event of type 0x04: down flag (1/0), two padding bytes, then a 32-bit X11 keysym.
 * Characters below 256 map through CHAR_KEY_CODES, U+F700..U+F7FF through FUNCTION_KEY_CODES.
 */
public class KeyPacket extends EventMessage
{
    public boolean pressed;
    /**
     * Written unchanged as the keysym, so it must already hold the mapped value.
     */
    public int keyCode;

    // D-pad left, up, down and right (RemoteKeyListener sends 1, 2, 3 and 4).
    static int KEY_LEFT = 0xFF51;
    static int KEY_UP = 0xFF52;
    static int KEY_DOWN = 0xFF54;
    static int KEY_RIGHT = 0xFF53;

    /**
     * Every entry starts as its own index, so plain characters send their own code. The block
     * below then overrides the control characters.
     */
    static int[] CHAR_KEY_CODES = new int[256];
    /**
     * Entries that are never set stay 0.
     */
    static int[] FUNCTION_KEY_CODES = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            CHAR_KEY_CODES[i] = i;
        }
        CHAR_KEY_CODES[8] = 0xFF08;     // backspace
        CHAR_KEY_CODES[127] = 0xFF08;   // the app sends 127 for delete
        CHAR_KEY_CODES[9] = 0xFF09;     // tab
        CHAR_KEY_CODES[10] = 0xFF0D;    // return
        CHAR_KEY_CODES[13] = 0xFF0D;
        CHAR_KEY_CODES[27] = 0xFF1B;    // escape
        FUNCTION_KEY_CODES[0x00] = KEY_UP;
        FUNCTION_KEY_CODES[0x01] = KEY_DOWN;
        FUNCTION_KEY_CODES[0x02] = KEY_LEFT;
        FUNCTION_KEY_CODES[0x03] = KEY_RIGHT;
        // i runs from 0 to 34, filling slots 0x04 to 0x26 with 0xFFBE to 0xFFE0. For example, F1
        // is slot 0x04 and F35 is slot 0x26, so insert at 0x27 follows directly.
        for (int i = 0; i < 35; i++) {
            FUNCTION_KEY_CODES[0x04 + i] = 0xFFBE + i;  // F1..F35
        }
        FUNCTION_KEY_CODES[0x27] = 0xFF63;  // insert
        FUNCTION_KEY_CODES[0x28] = 0xFFFF;  // delete
        FUNCTION_KEY_CODES[0x29] = 0xFF50;  // home
        FUNCTION_KEY_CODES[0x2A] = 0xFF58;  // begin
        FUNCTION_KEY_CODES[0x2B] = 0xFF57;  // end
        FUNCTION_KEY_CODES[0x2C] = 0xFF55;  // page up
        FUNCTION_KEY_CODES[0x2D] = 0xFF56;  // page down
    }

    public KeyPacket()
    {
        type = 0x04;
    }

    /**
     * After the superclass part come one byte for pressed, a two-byte zero, then the four-byte
     * keysym. DataOutputStream writes all of them big-endian.
     */
    @Override
    protected void writePayload(DataOutputStream dos)
            throws IOException
    {
        super.writePayload(dos);

        dos.writeByte(pressed ? 1 : 0);
        dos.writeShort(0);
        dos.writeInt(keyCode);
    }
}
