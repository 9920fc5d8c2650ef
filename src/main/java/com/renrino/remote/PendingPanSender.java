/*
 * Flushes a RemoteConnection's accumulated pan offset as one text command when its pan timer
 * fires.
 */
package com.renrino.remote;

import java.util.Locale;

class PendingPanSender implements Runnable {
    final RemoteConnection connection;

    PendingPanSender(RemoteConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run () {
        // Sends only the whole-unit part of the pending offset and keeps the fraction. The pan
        // timer is then stopped and cleared, so this runs once.
        int commandX = (int) connection.panOffsetX;
        int commandY = (int) connection.panOffsetY;

        // The cast truncates toward zero: offsets of 2.7 and -1.6 send sb2, -1 and keep 0.7 and
        // -0.6 for later.
        connection.panOffsetX -= commandX;
        connection.panOffsetY -= commandY;

        if (commandX != 0 || commandY != 0) {
            // Locale.US keeps the digits and the minus sign ASCII on any device.
            String command = String.format(Locale.US, "sb%d, %d", commandX, commandY);
            connection.sendCommand(command);
        }
        connection.panTimer.cancel();
        connection.panTimer = null;
    }
}
