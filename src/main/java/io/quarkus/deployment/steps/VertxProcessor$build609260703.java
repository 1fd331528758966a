/*
 * Configures Vert.x and forces it to start. A VertxRecorder receives the Vert.x supplier, two
 * empty maps, the NORMAL launch mode and the shutdown context. The result of forceStart is stored
 * under proxykey92.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.runtime.VertxRecorder;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class VertxProcessor$build609260703 implements StartupTask {

	@Override
	public void deploy(StartupContext context) {
		context.setCurrentBuildStepName("VertxProcessor.build");
		deploy_0(context, new Object[6]);
	}

	public void deploy_0(StartupContext context, Object[] __objects) {
		{
			__objects[0] = new VertxRecorder();
		}
		{
			// Both maps start empty and nothing is put into them here, so configureVertx gets no
			// entries in either.
			__objects[2] = new HashMap();
		}
		__objects[3] = __objects[2];
		{
			__objects[4] = new HashMap();
		}
		__objects[5] = __objects[4];
		{
			java.util.function.Supplier vertxSupplier = (Supplier) context.getValue("proxykey52");
			java.util.Map customizers = (HashMap) __objects[3];
			io.quarkus.runtime.LaunchMode launchMode = LaunchMode.NORMAL;
			io.quarkus.runtime.ShutdownContext shutdownContext = (ShutdownContext) context.getValue("io.quarkus.runtime.ShutdownContext");
			java.util.Map optionsCustomizers = (HashMap) __objects[5];
			VertxRecorder recorder = (VertxRecorder) __objects[0];
			recorder.configureVertx(vertxSupplier, customizers, launchMode, shutdownContext, optionsCustomizers);
			// forceStart runs after configureVertx, and the supplier is fetched again by the same
			// key.
			context.putValue("proxykey92", recorder.forceStart((Supplier) context.getValue("proxykey52")));
		}
	}
}
