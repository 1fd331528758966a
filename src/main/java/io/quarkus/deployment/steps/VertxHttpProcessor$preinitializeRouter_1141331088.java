/*
 * Creates the main router and a Mutiny router and publishes both in the StartupContext.
 * initializeRouter builds a router from the Vert.x supplier under proxykey52 and stores it as
 * proxykey63. createMutinyRouter then reads that value back, and its result is stored as
 * proxykey64.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;

import java.util.function.Supplier;

public class VertxHttpProcessor$preinitializeRouter_1141331088 implements StartupTask {

	@Override
	public void deploy(StartupContext context) {
		context.setCurrentBuildStepName("VertxHttpProcessor.preinitializeRouter");
		deploy_0(context, new Object[4]);
	}

	public void deploy_0(StartupContext context, Object[] __objects) {
		__objects[2] = Config.HttpBuildTimeConfig;
		__objects[3] = Config.HttpConfiguration_2;
		{
			io.quarkus.vertx.http.runtime.HttpBuildTimeConfig buildTimeConfig = (HttpBuildTimeConfig) __objects[2];
			io.quarkus.vertx.http.runtime.HttpConfiguration httpConfiguration = (HttpConfiguration) __objects[3];
			io.quarkus.runtime.RuntimeValue httpConfigurationValue = new RuntimeValue(httpConfiguration);
			__objects[0] = new VertxHttpRecorder(buildTimeConfig, httpConfigurationValue);
		}
		io.quarkus.vertx.http.runtime.VertxHttpRecorder recorder = (VertxHttpRecorder) __objects[0];
		context.putValue("proxykey63", recorder.initializeRouter((Supplier) context.getValue("proxykey52")));
		// The put of proxykey63 must come first, because this line builds the Mutiny router from
		// the value read under that key. The initializeRouter and finalizeRouter steps read these
		// keys.
		context.putValue("proxykey64", recorder.createMutinyRouter((RuntimeValue) context.getValue("proxykey63")));
	}
}
