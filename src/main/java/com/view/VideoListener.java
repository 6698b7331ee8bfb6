package com.view;

/**
 * Player state callback between a surface (VideoSurface, RealSurface) and the view that holds it,
 * and from the view to its own listener. s32What is the surface's event type (0 connecting, 1
 * picture shown, 3 start time, 4 end time, 6 progress, 7 finished) and s32Arg its value. Surfaces
 * call it from the core's thread, so a listener that touches views reposts to its handler.
 */
public interface VideoListener {
	public void onVideoCallBack(int s32What, int s32Arg);
}
