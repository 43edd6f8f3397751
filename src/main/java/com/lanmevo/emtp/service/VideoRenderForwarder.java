/*
 * Passes each video frame, with its width, height, length, frame rate and flag, unchanged to a
 * DataListener and returns that listener's int result.
 */
package com.lanmevo.emtp.service;

import com.lanmevo.emtp.impl.audio.DataListener;

public final class VideoRenderForwarder
{
  private DataListener renderer;
  
  public VideoRenderForwarder(DataListener listener)
  {
    this.renderer = listener;
  }
  
  public final int onVideoRender(int width, int height, int length, int frameRate, int yuvFlag, byte[] frame)
  {
    return this.renderer.onData(width, height, length, frameRate, yuvFlag, frame);
  }
}
