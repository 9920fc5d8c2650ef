package com.renrino.remote;

import android.os.Handler;

import java.util.Hashtable;

/**
 * Maps connection ids to ProxyConnection objects and turns their events into text commands: xc
 * connect, xt terminated, xf failed.
 */
public class ProxyManager
{
    /**
     * Hashtable is synchronized, and entries are changed both from callers and from the
     * connections' own threads.
     */
    Hashtable connections = new Hashtable();
    RemoteConnection connection;
    Handler handler;

    public ProxyManager(Handler handler, RemoteConnection connection)
    {
        this.connection = connection;
        this.handler = handler;
    }

    public void onConnectionFailed(String connectionId)
    {
        Logger.log("Proxy Connection failed by av client - %s", connectionId);

        connections.remove(connectionId);
        connection.sendCommand(String.format("xf%s", connectionId));
    }

    public void sendConnect(String connectionId, String host, int port)
    {
        connection.sendCommand(String.format("xc%s;%s;%d", connectionId, host, port));
    }

    public void onServerData(String connectionId, byte[] data)
    {
        Logger.log("Proxy data from av server - %s", connectionId);
        // Empty data is only logged, and it is still enqueued, where an empty array stops that
        // connection's write loop.
        if (data.length == 0)
        {
            Logger.log("Unexpected data length for proxy send data");
        }

        ProxyConnection proxyConnection = (ProxyConnection)connections.get(connectionId);
        if(proxyConnection != null)
        {
            proxyConnection.enqueue(data);
        }
        else
        {
            Logger.log("Cannot find connection to write - %s", connectionId);
        }
    }

    /**
     * Only the first count bytes of data are valid, and the caller reuses the buffer after this
     * returns.
     */
    public void forwardToClient(String connectionId, byte[] data, int count)
    {
        Logger.log("Proxy data from av client - %s", connectionId);

        connection.sendProxyData(connectionId, data, count);
    }

    public void onClientTerminated(String connectionId)
    {
        Logger.log("Proxy Connection Terminated by av client - %s", connectionId);

        connections.remove(connectionId);
        connection.sendCommand(String.format("xt%s", connectionId));
    }

    /**
     * Registered before connecting starts, so data for this id can be queued while the connect is
     * in progress.
     */
    public void openConnection(String connectionId, String host, int port)
    {
        Logger.log("New Proxy Connection - %s:%d unique id: %s", host, port, connectionId);

        ProxyConnection proxyConnection = new ProxyConnection(handler, this, connectionId, host, port);

        connections.put(connectionId, proxyConnection);

        proxyConnection.startConnecting();
    }

    public void removeConnection(String connectionId)
    {
        Logger.log("Remove Proxy Connection - %s", connectionId);

        connections.remove(connectionId);
    }

    /**
     * Sends no xt itself; closing ends the relay loops, whose catch blocks call
     * onClientTerminated.
     */
    public void terminateConnection(String connectionId)
    {
        ProxyConnection proxyConnection = (ProxyConnection)connections.get(connectionId);
        if(proxyConnection != null)
        {
            Logger.log("Terminate Proxy Connection from av server - %s", connectionId);
            proxyConnection.closeSocket();
            removeConnection(connectionId);
        }
        else
        {
            Logger.log("Terminate Proxy Connection from av server - %s cannot find", connectionId);
        }
    }
}
