package com.lanmevo.emtp.service;

import com.lanmevo.emtp.impl.audio.DataListener;

/**
 * Passes each video frame's six arguments unchanged to the DataListener and returns its result.
 */
public final class VideoRenderForwarder
{
  private DataListener renderer;
  
  public VideoRenderForwarder(DataListener listener)
  {
    this.renderer = listener;
  }
  
  public final int onVideoRender(int streamId, int width, int height, int format, int size, byte[] frame)
  {
    return this.renderer.onData(streamId, width, height, format, size, frame);
  }
}
