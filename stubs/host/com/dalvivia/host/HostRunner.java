// Host for the app under Robolectric, for the tests and the start: it starts the news portal
// stand-in once per JVM and points the app at it before any Application is created. The portal's
// classes are shared with the sandbox, so the app and the tests see the same server. A test ends
// once the app's requests in flight are answered, so no answer reaches the next test.
package com.dalvivia.host;

import com.dalvivia.portal.PortalServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;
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
        // Unlike RobolectricTestRunner, leaves the portal package to the outer class loader, so
        // its shared server is one per JVM.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.dalvivia.portal")
                .build();
    }

    @Override
    protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass)
            throws InitializationError {
        return new HelperTestRunner(bootstrappedTestClass) {
            @Override
            protected Statement methodInvoker(FrameworkMethod method, Object test) {
                Statement body = super.methodInvoker(method, test);
                return new Statement() {
                    @Override
                    public void evaluate() throws Throwable {
                        // Unlike the stock runner, it waits for the app's pending requests before
                        // the next test begins.
                        body.evaluate();
                        // The sandbox's own Host, which drives the sandbox's looper and tasks.
                        bootstrappedTestClass.getClassLoader().loadClass("com.dalvivia.host.Host")
                                .getMethod("awaitAnswers").invoke(null);
                    }
                };
            }
        };
    }
}
