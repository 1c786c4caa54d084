// Stand-in placed before android-all on the class path: android-all's getEGL() creates the native
// EGLImpl, which throws UnsatisfiedLinkError under Robolectric (and javax.* classes cannot be
// shadowed there). This EGL's display never initialises, so EglChecker.hasRgb565Config() is false
// and the game draws with Canvas, as on a device without a fitting GL config.
package javax.microedition.khronos.egl;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new NoDisplayEgl();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	/** An EGL without a usable display: every call fails. */
	private static final class NoDisplayEgl implements EGL10 {
		@Override
		public EGLDisplay eglGetDisplay(Object native_display) {
			// Returns null where the platform returns a display, or EGL_NO_DISPLAY on failure.
			return null;
		}

		@Override
		public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
			return false;
		}

		@Override
		public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
			return false;
		}

		@Override
		public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
			return false;
		}
	}
}
