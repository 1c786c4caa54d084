// Stand-in placed before android-all on the class path: under Robolectric the device's EGL
// cannot load (EGLContext.getEGL() throws UnsatisfiedLinkError, and javax.* classes are never
// loaded into Robolectric's sandbox, so no shadow can replace them). Only the members EglChecker
// uses, with the device's values. See EGLContext.
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
	int EGL_BLUE_SIZE = 0x3022;
	int EGL_GREEN_SIZE = 0x3023;
	int EGL_RED_SIZE = 0x3024;
	int EGL_CONFIG_CAVEAT = 0x3027;
	int EGL_SLOW_CONFIG = 0x3050;
	Object EGL_DEFAULT_DISPLAY = null;

	EGLDisplay eglGetDisplay(Object native_display);

	boolean eglInitialize(EGLDisplay display, int[] major_minor);

	boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config);

	boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
}
