/*
 * Performs one step of kinetic panning for a remote connection and is meant to be run repeatedly,
 * while the connection's kineticTimer is active. Each call turns the decaying pan velocity into a
 * pixel step. It moves the local view offset within the zoomed video's bounds and mirrors that
 * offset into the renderer. Any part of the step that would pass an edge is converted to remote
 * units and sent as a command. The timer is cancelled once the step drops under one pixel on both
 * axes.
 */
package com.renrino.remote;

import com.renrino.appviewer.controller.SettingsMenu;

import java.util.Locale;

class ViewPanner implements Runnable {
    final RemoteConnection connection;

    ViewPanner(RemoteConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run () {
        // The step is 1/30 of the velocity with the opposite sign, and the velocity is divided by
        // 1.03 on each call. A velocity of -60 gives a step of 2, then about 1.94, and so on.
        float cmdX = (float) (-connection.panVelocity.offsetX / 30);
        float cmdY = (float) (-connection.panVelocity.offsetY / 30);

        connection.panVelocity.offsetX /= 1.03;
        connection.panVelocity.offsetY /= 1.03;

        double viewWidth = connection.getWidth();
        double viewHeight = connection.getHeight();
        double frameWidth = viewWidth;
        double frameHeight = viewHeight;
        VideoPlayer player = connection.movieDecoder;
        if (player != null) {
            try {
                frameWidth = player.getFrameWidth();
                frameHeight = connection.movieDecoder.getFrameHeight();
            } catch (Exception e) {
                frameWidth = viewWidth;
            }
        }

        // Video size at the current zoom, keeping the frame's aspect ratio against the view width.
        // Without a player, the view size stands in for the frame size.
        double videoWidth = viewWidth * connection.zoom;
        double videoHeight = viewWidth * frameHeight / frameWidth * connection.zoom;

        float localStepX = cmdX;
        float localStepY = cmdY;

        // Clamps each step so the view's edges stay inside the video. Example: view width 1000 and
        // zoom 2 give videoWidth 2000. With offsetX 450 and cmdX 100, 500 + 450 + 100 = 1050 >
        // 1000, so the step becomes 1000 - 500 - 450 = 50 and the other 50 overflows.
        if (viewWidth / 2 + connection.offsetX + cmdX > videoWidth / 2) {
            localStepX = (float) (videoWidth / 2 - connection.getWidth() / 2 - connection.offsetX);
        } else {
            if (-connection.getWidth() / 2 + connection.offsetX + cmdX < -videoWidth / 2) {
                localStepX = (float) (-videoWidth / 2 + connection.getWidth() / 2 - connection.offsetX);
            }
        }

        if (connection.getHeight() / 2 + connection.offsetY + cmdY > videoHeight / 2) {
            localStepY = (float) (videoHeight / 2 - connection.getHeight() / 2 - connection.offsetY);
        } else {
            if (-connection.getHeight() / 2 + connection.offsetY + cmdY < -videoHeight / 2) {
                localStepY = (float) (-videoHeight / 2 + connection.getHeight() / 2 - connection.offsetY);
            }
        }

        float overflowX = cmdX - localStepX;
        float overflowY = cmdY - localStepY;

        connection.offsetX += localStepX;
        connection.offsetY += localStepY;

        VideoRenderer renderer = connection.getGLView();
        if (null != renderer) {
            renderer.viewX = -connection.offsetX;
            renderer.viewY = connection.offsetY;
        }

        // Overflow is scaled into remote units and accumulated, so amounts below one unit add up
        // across calls.
        connection.panOffsetX += overflowX * connection.viewScale / connection.zoom;
        connection.panOffsetY += overflowY * connection.viewScale / connection.zoom;

        if ((int) connection.panOffsetX != 0 || (int) connection.panOffsetY != 0) {
            // With engine 1, the code sends one ks command carrying the scaled velocity and two
            // fixed values, cancels the local timer and clears the accumulator. Otherwise it sends
            // only the whole part as an sb command and keeps the fraction.
            if (SettingsMenu.getFlashEngine() == 1) {
                if (connection.kineticTimer != null) {
                    connection.kineticTimer.cancel();
                    connection.kineticTimer = null;
                }

                String command = String.format(Locale.US,
                        "ks%f,%f,%f,%f",
                        -connection.panVelocity.offsetX * connection.viewScale / connection.zoom,
                        -connection.panVelocity.offsetY * connection.viewScale / connection.zoom, 15.0, 1.2);

                connection.sendCommand(command);

                connection.panOffsetX = 0;
                connection.panOffsetY = 0;
            } else {
                int xTranslate = (int) connection.panOffsetX;
                int yTranslate = (int) connection.panOffsetY;
                connection.panOffsetX -= xTranslate;
                connection.panOffsetY -= yTranslate;
                String command = String.format(Locale.US, "sb%d, %d", xTranslate, yTranslate);
                connection.sendCommand(command);
            }
        }

        // Under one pixel per call on both axes the pan has died out, so the timer is cancelled.
        if (cmdX < 1.0 && cmdY < 1.0 && cmdX > -1.0 && cmdY > -1.0) {
            if (connection.kineticTimer != null) {
                connection.kineticTimer.cancel();
                connection.kineticTimer = null;
            }
        }
    }
}
