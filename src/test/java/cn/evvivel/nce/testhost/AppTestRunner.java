package cn.evvivel.nce.testhost;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The one runner of every test class (Robolectric shares its sandbox between classes).
 * android-all holds some org.apache.http classes that clash with httpclient 4.5: they are loaded from the
 * test class path instead. The backend replacement starts here, before any sandbox installs Conscrypt.
 */
public class AppTestRunner extends RobolectricTestRunner {
	static {
		String keystore = System.getProperty("nce.server.keystore");
		if (keystore != null) {
			try {
				Class.forName("stubs.server.NceServer").getMethod("start", String.class, String.class, String.class)
						.invoke(null, keystore, "changeit", System.getProperty("nce.server.data"));
			} catch (ClassNotFoundException notYet) {
				// the backend replacement is not in the build yet
			} catch (Exception e) {
				throw new ExceptionInInitializerError(e);
			}
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** A phone's shared storage is mounted (Robolectric's device starts with it removed). */
	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		sandbox.bootstrappedClass(ShadowEnvironment.class).getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				// tests see the running backend replacement's own state
				.doNotAcquirePackage("stubs.server")
				.build();
	}
}
