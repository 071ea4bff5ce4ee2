/*
 * Wraps a GLSurfaceView whose EGL setup, drawing and input all lead into GL2JNILib. The
 * constructor asks native code for its view settings. The GL thread later picks a config from
 * those settings, creates the context, and drives GL2JNILib's init, resize and step calls. Touches
 * are read on the UI thread and replayed on the GL thread. Other threads can make the view's
 * context, or contexts sharing its objects, current through setCurrentContext, which shares the
 * EGL fields with the context factory under the view's lock.
 */
package com.lanriren.engine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The OpenGL ES 2 view the native renderer draws into. Its surface settings come from native code
 * through GL2JNILib.setViewSettings.
 */
public class GL2JNIView extends GLSurfaceView {
	
	private static final String TAG = "GL2JNIView";
	
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
	private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;
	private static final int EGL_DEPTH_ENCODING_NV = 0x30E2;
	private static final int EGL_DEPTH_ENCODING_NONLINEAR_NV = 0x30E3;
	
	private EGLDisplay m_eglDisplay = null;
	private EGLConfig m_eglConfig = null;
	private EGLContext m_eglContext = null;
	
	/**
	 * Contexts shared with the view's own, one for each tag other than 0, for loader threads.
	 */
	private final SparseArray<EGLContext> m_sharedContexts = new SparseArray<EGLContext>();
	
	public GL2JNIView(Context context, boolean translucent) {
		super(context);
		// This is called before the chooser is set, so it comes ahead of the GL thread reading
		// GL2JNILib's size and antialiasing fields in ConfigChooser.
		GL2JNILib.getViewSettings();
		if(translucent){
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextFactory(new ContextFactory());
		setEGLConfigChooser(new ConfigChooser(translucent));
		setRenderer(new Renderer());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The values are copied here because the runnable runs later on the GL thread. Only the
		// first pointer's position is sent, together with the raw action, which can carry a
		// pointer index.
		final int pointerCount = event.getPointerCount();
		final int action = event.getAction();
		final int x = (int)event.getX();
		final int y = (int)event.getY();
		queueEvent(new Runnable(){
			@Override
			public void run() {
				GL2JNILib.touchEvent(pointerCount, action, x, y);
			}
		});
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}
	
	/**
	 * Makes the view's EGL context (tag 0), or one shared with it for any other tag, current on the
	 * calling thread.
	 */
	public synchronized boolean setCurrentContext(int tag) {
		// This returns false before createContext has run and after destroyContext has cleared the
		// context.
		if(m_eglContext == null){
			DebugUtil.TraceError(TAG, "setCurrentContext before the context exists " + tag);
			return false;
		}
		EGL10 egl = (EGL10)EGLContext.getEGL();
		EGLContext context = m_eglContext;
		// A tag other than 0 gets its own context the first time it is used. That context is made
		// with the view's context as its share context and cached, so later calls with the same
		// tag reuse it.
		if(tag != 0){
			context = m_sharedContexts.get(tag);
			if(context == null){
				context = egl.eglCreateContext(m_eglDisplay, m_eglConfig, m_eglContext,
						new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
				if(context == null || context == EGL10.EGL_NO_CONTEXT){
					return false;
				}
				m_sharedContexts.put(tag, context);
			}
		}
		// A context needs a surface to become current, so a 1x1 pbuffer from the view's config
		// serves as both the draw and the read surface.
		EGLSurface surface = egl.eglCreatePbufferSurface(m_eglDisplay, m_eglConfig,
				new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
		return egl.eglMakeCurrent(m_eglDisplay, surface, surface, context);
	}
	
	private class ContextFactory implements GLSurfaceView.EGLContextFactory {
		
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
					new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
			// Display and config are kept so that setCurrentContext can later create shared
			// contexts that match this one.
			synchronized(GL2JNIView.this){
				m_eglDisplay = display;
				m_eglConfig = config;
				m_eglContext = context;
			}
			return context;
		}
		
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			synchronized(GL2JNIView.this){
				// Shared contexts are destroyed first, and m_eglContext is cleared under the lock,
				// so a later setCurrentContext returns false instead of sharing with a dead
				// context.
				for(int i = 0; i < m_sharedContexts.size(); ++i){
					egl.eglDestroyContext(display, m_sharedContexts.valueAt(i));
				}
				m_sharedContexts.clear();
				m_eglContext = null;
			}
			egl.eglDestroyContext(display, context);
		}
	}
	
	/**
	 * Picks a config from GL2JNILib's pixel, depth and stencil sizes, with coverage antialiasing
	 * and non-linear depth where native code asked for them.
	 */
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		
		private final boolean m_translucent;
		
		ConfigChooser(boolean translucent) {
			m_translucent = translucent;
		}
		
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			// A pixel size of 16 or less asks for 5/6/5 bits of red, green and blue. Anything
			// larger, such as 32, asks for 8/8/8.
			boolean rgb565 = GL2JNILib.mPixelSize <= 16;
			// There are 21 slots: seven fixed pairs (14), the optional coverage pairs (4), the
			// optional depth-encoding pair (2) and the closing EGL_NONE (1).
			int[] attribs = new int[21];
			int n = 0;
			attribs[n++] = EGL10.EGL_RED_SIZE;
			attribs[n++] = rgb565 ? 5 : 8;
			attribs[n++] = EGL10.EGL_GREEN_SIZE;
			attribs[n++] = rgb565 ? 6 : 8;
			attribs[n++] = EGL10.EGL_BLUE_SIZE;
			attribs[n++] = rgb565 ? 5 : 8;
			attribs[n++] = EGL10.EGL_ALPHA_SIZE;
			attribs[n++] = m_translucent ? 8 : 0;
			attribs[n++] = EGL10.EGL_DEPTH_SIZE;
			attribs[n++] = GL2JNILib.mDepthSize;
			attribs[n++] = EGL10.EGL_STENCIL_SIZE;
			attribs[n++] = GL2JNILib.mStencilSize;
			attribs[n++] = EGL10.EGL_RENDERABLE_TYPE;
			attribs[n++] = EGL_OPENGL_ES2_BIT;
			if(GL2JNILib.mCSAA > 0){
				attribs[n++] = EGL_COVERAGE_BUFFERS_NV;
				attribs[n++] = 1;
				attribs[n++] = EGL_COVERAGE_SAMPLES_NV;
				attribs[n++] = GL2JNILib.mCSAA;
			}
			if(GL2JNILib.mDepthNonLinear > 0){
				attribs[n++] = EGL_DEPTH_ENCODING_NV;
				attribs[n++] = EGL_DEPTH_ENCODING_NONLINEAR_NV;
			}
			attribs[n] = EGL10.EGL_NONE;
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Only one config is requested, the first one EGL returns. If there is none, this
			// throws on the GL thread.
			if(!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0){
				throw new IllegalArgumentException("no EGL config for the view settings");
			}
			return configs[0];
		}
	}
	
	private static class Renderer implements GLSurfaceView.Renderer {
		
		private boolean m_initialized = false;
		
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// init runs once per Renderer, while initGL runs on every new surface, since GL
			// objects must be rebuilt then.
			if(!m_initialized){
				GL2JNILib.init();
				m_initialized = true;
			}
			GL2JNILib.initGL();
		}
		
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GL2JNILib.resize(width, height);
		}
		
		public void onDrawFrame(GL10 gl) {
			GL2JNILib.step();
		}
	}
	
}
