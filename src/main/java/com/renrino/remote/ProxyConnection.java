package com.renrino.remote;

import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;

/**
 * Relays one proxied TCP connection: connectAndRelay writes queued data to the socket, and
 * receiveLoop forwards socket data to the manager.
 */
public class ProxyConnection
{
    String host;
    int port;

    public String connectionId;
    ProxyManager manager;

    Handler handler;

    Thread receiveThread;
    Thread connectThread;

    Socket socket;
    public ProxyConnection(Handler handler,
                           ProxyManager manager,
                           String connectionId,
                           String host, int port)
    {
        this.manager = manager;
        this.connectionId = connectionId;
        this.host = host;
        this.port = port;
        this.handler = handler;

        this.queue = new BlockingObjectQueue();
    }

    /**
     * Reads until end of stream or an error, and every exit closes the socket and reports
     * termination. The one 64 KB buffer is reused for each read, so forwardToClient must finish
     * with it before returning.
     */
    void receiveLoop()
    {
        byte[] buffer = new byte[65536];

        try
        {
            while (true)
            {
                int count = inputStream.read(buffer);

                // read returns -1 at end of stream; throwing sends it through the same cleanup as
                // an I/O error.
                if ( count <= 0 )
                {
                    throw new Exception("Connection ended");
                }

                Logger.log("Proxy received data - %s - %d bytes", connectionId, count);
                manager.forwardToClient(connectionId, buffer, count);
            }
        }
        catch (Exception e)
        {
            Logger.log("Proxy receive connection ended - %s - %s", e.getMessage(), connectionId);
            closeSocket();
            manager.onClientTerminated(connectionId);
        }

    }

    InputStream inputStream;
    BlockingObjectQueue queue;

    /**
     * An empty array is the stop signal for the write loop, so data to relay must not be empty.
     */
    public void enqueue(byte[] data)
    {
        queue.put(data);
    }

    /**
     * Blocks the calling thread: connects, reports the address, then writes queued data until an
     * empty array arrives or a write fails.
     */
    void connectAndRelay()
    {
        socket = new Socket();
        InetSocketAddress addr = new InetSocketAddress(host, port);

        try
        {
            Thread.sleep(1000);
            // Connect gives up after 5 s.
            socket.connect(addr, 5000);
            socket.setTcpNoDelay(false);
            socket.setSoTimeout(30 * 1000);
        }
        catch (Exception e)
        {
            Logger.log("Proxy unable to connect - %s", connectionId);
            // On failure it returns without sending a connect message or reading from the socket.
            handler.post(new ConnectFailedTask(this));

            return;
        }

        Logger.log("Proxy connection connected - %s", connectionId);
        try
        {
            // Clear the read timeout so an idle connection blocks in read instead of failing after
            // 30 s.
            socket.setSoTimeout(0);
        } catch (SocketException ex)
        {
            ex.printStackTrace();
        }

        InetSocketAddress inet_addr =
                (InetSocketAddress) socket.getRemoteSocketAddress();

        int socket_port = socket.getLocalPort();
        String ip_addr = inet_addr.getAddress()
                .getHostAddress();

        // Sends the remote IP together with this socket's local port.
        manager.sendConnect(connectionId, ip_addr, socket_port);
        try
        {
            inputStream = socket.getInputStream();

            receiveThread = new Thread(new ReceiveLoopTask(this));
            receiveThread.start();

            OutputStream os = socket.getOutputStream();

            while (true) {
                byte[] data;
                data = (byte[]) queue.take();
                // closeSocket queues this empty array to end the loop.
                if(data.length == 0)
                {
                    throw new Exception("Disconnected");
                }
                Logger.log("write bytes to web server - %s - %s", connectionId, new String(data, Charset.forName("UTF-8")));
                os.write(data);
            }
        } catch (Exception e)
        {
            Logger.log("Proxy send connection ended - %s - %s", e.getMessage(), connectionId);
            closeSocket();
            manager.onClientTerminated(connectionId);
        }
    }

    public void startConnecting()
    {
        connectThread = new Thread(new ConnectAndRelayTask(this));
        connectThread.start();
    }

    /**
     * Closing makes a blocked read fail, and the empty array wakes the blocked take, so both loops
     * end. Both catch blocks call onClientTerminated, so the manager can hear of one connection
     * twice.
     */
    public void closeSocket()
    {
        try
        {
            if (socket != null)
            {
                socket.close();
            }
        } catch (Exception e)
        {
        }
        socket = null;

        try
        {
            queue.put(new byte[0]);
        }
        catch (Exception e)
        {
        }
    }
}
