package com.lanmevo.emtp.impl.bridge;

/**
 * Command for render thread
 */
final class RenderCommand
{
    /**
     * Meaning depends on type. Frames carry width in value, height in flag, and rate in param.
     */
    int type;
    int value;
    int flag;
    int param;
    int length;
    byte[] data;
}
