/*
 * Builds the framework router, fills it with health and metrics routes, and adds two more routes
 * to the main router. initializeRouter creates a new router from the Vert.x supplier under
 * proxykey52 and stores it as proxykey135. Each later block reads that router back and calls
 * addRoute with a route, a handler and a handler type. Six health paths and two metrics paths go
 * on the framework router as BLOCKING. Two route/handler pairs taken from the context go on the
 * main router under proxykey63 as NORMAL, so the preinitializeRouter step must run first.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthGroupHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeLivenessHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeReadinessHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeStartupHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeWellnessHandler;
import io.quarkus.vertx.http.runtime.BasicRoute;
import io.quarkus.vertx.http.runtime.HandlerType;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.vertx.core.Handler;

import java.util.function.Function;
import java.util.function.Supplier;

public class VertxHttpProcessor$initializeRouter1092737031 implements StartupTask {

	@Override
	public void deploy(StartupContext context) {
		context.setCurrentBuildStepName("VertxHttpProcessor.initializeRouter");
		// 32 slots cover index 31, the highest used, which holds HttpConfiguration_2.
		deploy_0(context, new Object[32]);
	}

	public void deploy_0(StartupContext context, Object[] __objects) {
		__objects[30] = Config.HttpBuildTimeConfig;
		__objects[31] = Config.HttpConfiguration_2;
		{
			io.quarkus.vertx.http.runtime.HttpBuildTimeConfig buildTimeConfig = (HttpBuildTimeConfig) __objects[30];
			io.quarkus.vertx.http.runtime.HttpConfiguration httpConfiguration = (HttpConfiguration) __objects[31];
			// The constructor takes the runtime HTTP configuration as a RuntimeValue, while the
			// build-time config is passed as is.
			io.quarkus.runtime.RuntimeValue httpConfigurationValue = new RuntimeValue(httpConfiguration);
			__objects[0] = new VertxHttpRecorder(buildTimeConfig, httpConfigurationValue);
		}
		io.quarkus.vertx.http.runtime.VertxHttpRecorder recorder = (VertxHttpRecorder) __objects[0];
		// The router must be stored before the first addRoute block, because every block fetches
		// it again by key instead of keeping a local reference.
		context.putValue("proxykey135", recorder.initializeRouter((Supplier) context.getValue("proxykey52")));
		{
			__objects[2] = new BasicRoute();
		}
		io.quarkus.vertx.http.runtime.BasicRoute healthRoute = (BasicRoute) __objects[2];
		// Paths here are relative to this router, which the finalize step mounts under the "/q/"
		// prefix.
		healthRoute.setPath("/health");
		__objects[3] = healthRoute;
		{
			__objects[4] = new SmallRyeHealthHandler();
		}
		// Slot 5 aliases slot 4, so the handler registered is the instance created just above; the
		// same pairing of slots repeats for each health route.
		__objects[5] = __objects[4];
		{
			io.quarkus.runtime.RuntimeValue router = (RuntimeValue) context.getValue("proxykey135");
			// BasicRoute is assignable to Function, so the path object itself is passed as the
			// route argument.
			java.util.function.Function route = (BasicRoute) __objects[3];
			io.vertx.core.Handler handler = (SmallRyeHealthHandler) __objects[5];
			// All health routes use BLOCKING.
			io.quarkus.vertx.http.runtime.HandlerType handlerType = HandlerType.BLOCKING;
			recorder.addRoute(router, route, handler, handlerType);
		}
		{
			__objects[6] = new BasicRoute();
		}
		io.quarkus.vertx.http.runtime.BasicRoute livenessRoute = (BasicRoute) __objects[6];
		livenessRoute.setPath("/health/live");
		__objects[7] = livenessRoute;
		{
			__objects[8] = new SmallRyeLivenessHandler();
		}
		__objects[9] = __objects[8];
		{
			io.quarkus.runtime.RuntimeValue router = (RuntimeValue) context.getValue("proxykey135");
			java.util.function.Function route = (BasicRoute) __objects[7];
			io.vertx.core.Handler handler = (SmallRyeLivenessHandler) __objects[9];
			io.quarkus.vertx.http.runtime.HandlerType handlerType = HandlerType.BLOCKING;
			recorder.addRoute(router, route, handler, handlerType);
		}
		{
			__objects[10] = new BasicRoute();
		}
		io.quarkus.vertx.http.runtime.BasicRoute readinessRoute = (BasicRoute) __objects[10];
		readinessRoute.setPath("/health/ready");
		__objects[11] = readinessRoute;
		{
			__objects[12] = new SmallRyeReadinessHandler();
		}
		__objects[13] = __objects[12];
		{
			io.quarkus.runtime.RuntimeValue router = (RuntimeValue) context.getValue("proxykey135");
			java.util.function.Function route = (BasicRoute) __objects[11];
			io.vertx.core.Handler handler = (SmallRyeReadinessHandler) __objects[13];
			io.quarkus.vertx.http.runtime.HandlerType handlerType = HandlerType.BLOCKING;
			recorder.addRoute(router, route, handler, handlerType);
		}
		{
			__objects[14] = new BasicRoute();
		}
		io.quarkus.vertx.http.runtime.BasicRoute groupRoute = (BasicRoute) __objects[14];
		groupRoute.setPath("/health/group");
		__objects[15] = groupRoute;
		{
			__objects[16] = new SmallRyeHealthGroupHandler();
		}
		__objects[17] = __objects[16];
		{
			io.quarkus.runtime.RuntimeValue router = (RuntimeValue) context.getValue("proxykey135");
			java.util.function.Function route = (BasicRoute) __objects[15];
			io.vertx.core.Handler handler = (SmallRyeHealthGroupHandler) __objects[17];
			io.quarkus.vertx.http.runtime.HandlerType handlerType = HandlerType.BLOCKING;
			recorder.addRoute(router, route, handler, handlerType);
		}
		{
			__objects[18] = new BasicRoute();
		}
		io.quarkus.vertx.http.runtime.BasicRoute wellnessRoute = (BasicRoute) __objects[18];
		wellnessRoute.setPath("/health/well");
		__objects[19] = wellnessRoute;
		{
			__objects[20] = new SmallRyeWellnessHandler();
		}
		__objects[21] = __objects[20];
		{
			io.quarkus.runtime.RuntimeValue router = (RuntimeValue) context.getValue("proxykey135");
			java.util.function.Function route = (BasicRoute) __objects[19];
			io.vertx.core.Handler handler = (SmallRyeWellnessHandler) __objects[21];
			io.quarkus.vertx.http.runtime.HandlerType handlerType = HandlerType.BLOCKING;
			recorder.addRoute(router, route, handler, handlerType);
		}
		{
			__objects[22] = new BasicRoute();
		}
		io.quarkus.vertx.http.runtime.BasicRoute startedRoute = (BasicRoute) __objects[22];
		startedRoute.setPath("/health/started");
		__objects[23] = startedRoute;
		{
			__objects[24] = new SmallRyeStartupHandler();
		}
		__objects[25] = __objects[24];
		{
			io.quarkus.runtime.RuntimeValue router = (RuntimeValue) context.getValue("proxykey135");
			java.util.function.Function route = (BasicRoute) __objects[23];
			io.vertx.core.Handler handler = (SmallRyeStartupHandler) __objects[25];
			io.quarkus.vertx.http.runtime.HandlerType handlerType = HandlerType.BLOCKING;
			recorder.addRoute(router, route, handler, handlerType);
		}
		{
			// These two routes go on the main router rather than the framework one, with NORMAL
			// handlers. Both the route and the handler come from context keys, so no path is fixed
			// in this method.
			io.quarkus.runtime.RuntimeValue router = (RuntimeValue) context.getValue("proxykey63");
			java.util.function.Function route = (Function) context.getValue("proxykey120");
			io.vertx.core.Handler handler = (Handler) context.getValue("proxykey118");
			io.quarkus.vertx.http.runtime.HandlerType handlerType = HandlerType.NORMAL;
			recorder.addRoute(router, route, handler, handlerType);
		}
		{
			io.quarkus.runtime.RuntimeValue router = (RuntimeValue) context.getValue("proxykey63");
			java.util.function.Function route = (Function) context.getValue("proxykey122");
			io.vertx.core.Handler handler = (Handler) context.getValue("proxykey121");
			io.quarkus.vertx.http.runtime.HandlerType handlerType = HandlerType.NORMAL;
			recorder.addRoute(router, route, handler, handlerType);
		}
		{
			__objects[26] = new BasicRoute();
		}
		io.quarkus.vertx.http.runtime.BasicRoute metricsWildcardRoute = (BasicRoute) __objects[26];
		// The wildcard path and the exact "/metrics" path below are registered as separate routes,
		// with handlers read from different keys, proxykey132 and proxykey133.
		metricsWildcardRoute.setPath("/metrics/*");
		__objects[27] = metricsWildcardRoute;
		{
			io.quarkus.runtime.RuntimeValue router = (RuntimeValue) context.getValue("proxykey135");
			java.util.function.Function route = (BasicRoute) __objects[27];
			io.vertx.core.Handler handler = (Handler) context.getValue("proxykey132");
			io.quarkus.vertx.http.runtime.HandlerType handlerType = HandlerType.BLOCKING;
			recorder.addRoute(router, route, handler, handlerType);
		}
		{
			__objects[28] = new BasicRoute();
		}
		io.quarkus.vertx.http.runtime.BasicRoute metricsRoute = (BasicRoute) __objects[28];
		metricsRoute.setPath("/metrics");
		__objects[29] = metricsRoute;
		{
			io.quarkus.runtime.RuntimeValue router = (RuntimeValue) context.getValue("proxykey135");
			java.util.function.Function route = (BasicRoute) __objects[29];
			io.vertx.core.Handler handler = (Handler) context.getValue("proxykey133");
			io.quarkus.vertx.http.runtime.HandlerType handlerType = HandlerType.BLOCKING;
			recorder.addRoute(router, route, handler, handlerType);
		}
	}
}
