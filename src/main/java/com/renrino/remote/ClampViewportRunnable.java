package com.renrino.remote;

class ClampViewportRunnable implements Runnable {
  final RemoteConnection connection;

  ClampViewportRunnable(RemoteConnection connection) {
    this.connection = connection;
  }

  /**
   * Pulls offsetX and offsetY back so the zoomed frame still covers the view, then copies them to
   * the renderer.
   */
  @Override
  public void run() {
    this.connection.updateCursor();

    double srcWidth = this.connection.getWidth(), srcHeight = this.connection.getHeight();

    VideoPlayer player = this.connection.movieDecoder;
    if (player != null) {
      try {
        srcWidth = player.getFrameWidth();
        srcHeight = this.connection.movieDecoder.getFrameHeight();
      } catch (Exception e) {
        // Only the width falls back here, and srcHeight keeps whatever value it had.
        srcWidth = this.connection.getWidth();
      }
    }

    // The frame is fit to the view width. With a 1000x600 view, a 1920x1080 frame and zoom 2, this
    // gives 2000 x 1125.
    double clientWidth = this.connection.zoom * this.connection.getWidth(), clientHeight = srcHeight * this.connection.getWidth() / srcWidth
        * this.connection.zoom;

    double x = this.connection.offsetX;
    double y = this.connection.offsetY;

    // Pull the pan offset back so the scaled frame keeps covering the view
    float mx = 0, my = 0;
    // Offsets are centred, so x may range over plus or minus (clientWidth - width) / 2, which is
    // 500 in the example.
    if (x + this.connection.getWidth() / 2.0 > (clientWidth / 2)) {
      mx = (float) ((clientWidth/2) - this.connection.getWidth() / 2 - x);
    } else if ((-this.connection.getWidth() / 2 + this.connection.offsetX) < -clientWidth / 2) {
      mx = (float) (-clientWidth / 2 + this.connection.getWidth() / 2 - x);
    }

    if (this.connection.getHeight() / 2 + this.connection.offsetY > (clientHeight / 2)) {
      my = (float) ((clientHeight/2) - this.connection.getHeight() / 2 - y);
    } else if ((-this.connection.getHeight() / 2 + this.connection.offsetY) < -clientHeight / 2) {
      my = (float) (-clientHeight / 2 + this.connection.getHeight() / 2 - y);
    }

    this.connection.offsetX += mx;
    this.connection.offsetY += my;

    VideoRenderer renderer = this.connection.getGLView();
    if (renderer != null) {
      // The renderer gets x negated and y as is.
      renderer.viewX = -this.connection.offsetX;
      renderer.viewY = this.connection.offsetY;
    }
  }
}
