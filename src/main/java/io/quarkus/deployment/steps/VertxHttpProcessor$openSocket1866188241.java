/*
 * Starts the HTTP server through VertxHttpRecorder.startServer. It passes the Vert.x supplier, the
 * shutdown context, the IO thread supplier and a one-element list of WebSocket sub-protocols
 * containing "graphql-ws". The body runs inside a try block, so any Throwable, checked or not,
 * leaves deploy unchanged through rethrow$.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class VertxHttpProcessor$openSocket1866188241 implements StartupTask {

	@Override
	public void deploy(StartupContext context) {
		context.setCurrentBuildStepName("VertxHttpProcessor.openSocket");
		deploy_0(context, new Object[6]);
	}

	public void deploy_0(StartupContext context, Object[] __objects) {
		try {
			__objects[4] = Config.HttpBuildTimeConfig;
			__objects[5] = Config.HttpConfiguration_2;
			{
				io.quarkus.vertx.http.runtime.HttpBuildTimeConfig buildTimeConfig = (HttpBuildTimeConfig) __objects[4];
				io.quarkus.vertx.http.runtime.HttpConfiguration httpConfiguration = (HttpConfiguration) __objects[5];
				io.quarkus.runtime.RuntimeValue httpConfigurationValue = new RuntimeValue(httpConfiguration);
				__objects[0] = new VertxHttpRecorder(buildTimeConfig, httpConfigurationValue);
			}
			{
				__objects[2] = new ArrayList(1);
			}
			java.util.List websocketSubProtocols = (List) __objects[2];
			// This list is passed to startServer as the sub-protocols, and its initial capacity
			// fits exactly this one entry.
			websocketSubProtocols.add("graphql-ws");
			__objects[3] = websocketSubProtocols;
			{
				java.util.function.Supplier vertxSupplier = (Supplier) context.getValue("proxykey52");
				// The shutdown context is stored under its class name rather than a proxy key.
				io.quarkus.runtime.ShutdownContext shutdownContext = (ShutdownContext) context.getValue("io.quarkus.runtime.ShutdownContext");
				io.quarkus.runtime.LaunchMode launchMode = LaunchMode.NORMAL;
				java.util.function.Supplier ioThreads = (Supplier) context.getValue("proxykey32");
				java.util.List subProtocols = (List) __objects[3];
				((VertxHttpRecorder) __objects[0]).startServer(vertxSupplier, shutdownContext, launchMode, false, true, ioThreads, subProtocols, false);
			}
		} catch (Throwable e) {
			// rethrow$ never returns, so this outer throw is never reached; it only gives the
			// catch block a way to end.
			throw rethrow$(e);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable __t) throws T {
		// Because T is erased, the cast is unchecked and does no runtime check, so the original
		// object is thrown as is.
		throw (T) __t;
	}
}
