package com.renrino.remote;

import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Bounded queue of byte chunks, where takeAll joins everything queued into one array.
 */
public class ByteChunkQueue
{
    ArrayBlockingQueue chunks = new ArrayBlockingQueue(4096);

    public void clear()
    {
        chunks.clear();
    }

    /**
     * Blocks while 4096 chunks are queued, and interrupts are logged and the put retried.
     */
    public void put(byte[] data)
    {
        while (true)
        {
            try
            {
                chunks.put(data);
                return;
            } catch (InterruptedException e)
            {
                Logger.log("Error putting");
            }
        }
    }

    public byte[] takeAll()
    {
        while (true)
        {
            byte[] data;

            try
            {
                data = (byte[])chunks.take();
            } catch (InterruptedException e)
            {
                Logger.log("Error taking");
                continue;
            }

            // A lone chunk is returned as is, including an empty one.
            if(chunks.isEmpty())
            {
                return data;
            }

            // 还有更多的数据
            LinkedList list = new LinkedList();
            chunks.drainTo(list);

            int totalLength = data.length;
            for(byte[] bytes : (LinkedList<byte[]>)list)
            {
                // An empty chunk among the drained ones returns an empty array, and all drained
                // data, the first chunk included, is discarded.
                if(bytes.length == 0)
                {
                    return new byte[0];
                }
                totalLength += bytes.length;
            }

            // For example, chunks of 3 and 5 bytes give one 8-byte array.
            byte[] result = new byte[totalLength];
            System.arraycopy(data, 0, result, 0, data.length);

            int offset = data.length;
            for(byte[] bytes : (LinkedList<byte[]>)list)
            {
                System.arraycopy(bytes, 0, result, offset, bytes.length);
                offset += bytes.length;
            }

            return result;
        }
    }
}
