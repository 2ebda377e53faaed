package com.qualatec.gxbk;

import com.qualatec.gxbk.ability.network.NetUtil;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The host's runner: the app's HttpClient 4 classes come from the class path, not from the stale
 * copies inside android-all, and NetUtil is open to ShadowNetUtil.
 */
public class GxbkTestRunner extends RobolectricTestRunner {

	public GxbkTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").addInstrumentedClass(NetUtil.class.getName()).build();
	}
}
