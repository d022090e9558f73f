// Host for the app under Robolectric, for the tests and the start: it starts the news portal
// stand-in once per JVM and points the app at it before any Application is created. The portal's
// classes are shared with the sandbox, so the app and the tests see the same server.
package com.dalvivia.host;

import com.dalvivia.portal.PortalServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;

public class HostRunner extends RobolectricTestRunner {

    static {
        try {
            System.setProperty("xabar.base.url", PortalServer.shared().getBaseUrl());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.dalvivia.portal")
                .build();
    }
}
