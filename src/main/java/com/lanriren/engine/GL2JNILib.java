/*
 * Builds the game's GL view and holds the surface settings, then exposes native hooks for the GL
 * lifecycle, input and orientation. createView makes a GL2JNIView for the main activity, stores it
 * in m_glView and adds it to the game layout.
 */
package com.lanriren.engine;

public class GL2JNILib {
	
	public static void createView() {
        
        MainActivity.getInstance().m_glView = new GL2JNIView(MainActivity.getInstance(), false);
		
        MainActivity.getInstance().getGameLayout().addView(MainActivity.getInstance().m_glView);
        
    }
	
	/**
	 * These start at 16-bit pixel and depth sizes with stencil, coverage antialiasing and
	 * non-linear depth set to 0. setViewSettings overwrites all five together.
	 */
	public static int mPixelSize = 16;
    public static int mDepthSize = 16;
    public static int mStencilSize = 0;
    public static int mCSAA = 0;
    public static int mDepthNonLinear = 0;
    
    public static void setViewSettings(int pixelSize, int depthSize, int stencilSize, int csaaNum, int depthNonLinear)
    {
    	mPixelSize = pixelSize;
    	mDepthSize = depthSize;
    	mStencilSize = stencilSize;
    	mCSAA = csaaNum;
    	mDepthNonLinear = depthNonLinear;
    }
	
	/**
	 * Forwards the tag to the activity's current GL view and returns that view's result.
	 */
	public static boolean setCurrentContext(int tag)
	{
		return MainActivity.getInstance().getGLView().setCurrentContext(tag);
	}
	
	public static native void getViewSettings();

	public static native void resize(int width, int height);
	public static native void init();
	public static native void step();
	public static native void destroy();

	public static native void orientationChanged(int newOrientation);
	public static native void initGL();
	
	public static native void stateChanged(boolean isDeactive);

	public static native void touchEvent(int pointerCount, int action, int x, int y);
}
