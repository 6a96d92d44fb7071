/*
 * Gives each test class that uses this runner a Robolectric sandbox whose class loader also takes
 * in the javax.microedition.lcdui package. createClassLoaderConfig copies the default
 * configuration into a Config that adds that package in shouldAcquire. Config's equals and
 * hashCode keep it from being mixed up with the default configuration.
 */
package com.lannolor.motor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes into its sandbox, so the J2ME drawing bridge
 * (javax.microedition.lcdui) would reach android.graphics outside it, where there is no native
 * code. This runner lets the sandbox load that package like the app's own classes.
 */
public class LcduiRunner extends RobolectricTestRunner {

	public LcduiRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The builder starts from the default configuration, so every other loading rule stays as
		// Robolectric sets it.
		return new Config(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
	}

	static final class Config extends InstrumentationConfiguration {
		Config(Builder b) {
			super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
					b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
					b.classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			return name.startsWith("javax.microedition.lcdui.") || super.shouldAcquire(name);
		}

		/** The base equals accepts any configuration: keep this sandbox apart from plain ones. */
		@Override
		public boolean equals(Object o) {
			return o instanceof Config && super.equals(o);
		}

		@Override
		public int hashCode() {
			// Offset from the base hash so this configuration hashes apart from a plain one with
			// the same fields, while equal Configs still share one hash.
			return super.hashCode() * 31 + 7;
		}
	}
}
