/*
 * Completes the HTTP routing setup at startup. It mounts the framework router on the main router
 * under "/q/", builds a list of three prioritized filters, and passes them with the routers and
 * shared services to VertxHttpRecorder.finalizeRouter. Routers, handlers and services are read
 * from the shared StartupContext by key. This step therefore has to run after the
 * preinitializeRouter step, which stores proxykey63 and proxykey64, and the initializeRouter step,
 * which stores proxykey135. The recorder is built fresh from the HTTP configs, and only context
 * values connect it to the recorders of the other steps.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.BeanContainer;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.LiveReloadConfig;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.quarkus.vertx.http.runtime.filters.Filters;
import io.quarkus.vertx.http.runtime.filters.GracefulShutdownFilter;
import io.vertx.core.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class VertxHttpProcessor$finalizeRouter1136011590 implements StartupTask {

	@Override
	public void deploy(StartupContext context) {
		context.setCurrentBuildStepName("VertxHttpProcessor.finalizeRouter");
		// The array is a scratch store of 15 slots. deploy_0 writes the two configs into slots 13
		// and 14 and the recorder into slot 0, so the size must cover the highest index used.
		deploy_0(context, new Object[15]);
	}

	public void deploy_0(StartupContext context, Object[] __objects) {
		__objects[13] = Config.HttpBuildTimeConfig;
		__objects[14] = Config.HttpConfiguration_2;
		{
			io.quarkus.vertx.http.runtime.HttpBuildTimeConfig buildTimeConfig = (HttpBuildTimeConfig) __objects[13];
			io.quarkus.vertx.http.runtime.HttpConfiguration httpConfiguration = (HttpConfiguration) __objects[14];
			io.quarkus.runtime.RuntimeValue httpConfigurationValue = new RuntimeValue(httpConfiguration);
			__objects[0] = new VertxHttpRecorder(buildTimeConfig, httpConfigurationValue);
		}
		io.quarkus.vertx.http.runtime.VertxHttpRecorder recorder = (VertxHttpRecorder) __objects[0];
		// The graceful shutdown handler is stored under proxykey138 and read back by the same key
		// further down, so this put must come before the finalizeRouter call.
		context.putValue("proxykey138", recorder.createGracefulShutdownHandler());
		{
			io.quarkus.runtime.RuntimeValue mainRouter = (RuntimeValue) context.getValue("proxykey63");
			io.quarkus.runtime.RuntimeValue frameworkRouter = (RuntimeValue) context.getValue("proxykey135");
			// proxykey135 holds the router that the initializeRouter step fills with health and
			// metrics routes; here it is attached to the main router under the "/q/" prefix.
			recorder.mountFrameworkRouter(mainRouter, frameworkRouter, "/q/");
		}
		{
			// An initial capacity of 3 matches the three filters added below.
			__objects[8] = new ArrayList(3);
		}
		{
			__objects[2] = new Filters.SimpleFilter();
		}
		{
			io.quarkus.vertx.http.runtime.filters.Filters.SimpleFilter firstFilter = (Filters.SimpleFilter) __objects[2];
			{
				io.vertx.core.Handler handler = (Handler) context.getValue("proxykey26");
				firstFilter.setHandler(handler);
			}
			// The three filters get priorities 300, 200 and 100 and are added to the list in that
			// order, each wrapping a handler taken from the context under its own key.
			firstFilter.setPriority(300);
			__objects[3] = firstFilter;
		}
		{
			__objects[4] = new Filters.SimpleFilter();
		}
		{
			io.quarkus.vertx.http.runtime.filters.Filters.SimpleFilter secondFilter = (Filters.SimpleFilter) __objects[4];
			{
				io.vertx.core.Handler handler = (Handler) context.getValue("proxykey35");
				secondFilter.setHandler(handler);
			}
			secondFilter.setPriority(200);
			__objects[5] = secondFilter;
		}
		{
			__objects[6] = new Filters.SimpleFilter();
		}
		{
			io.quarkus.vertx.http.runtime.filters.Filters.SimpleFilter thirdFilter = (Filters.SimpleFilter) __objects[6];
			{
				io.vertx.core.Handler handler = (Handler) context.getValue("proxykey37");
				thirdFilter.setHandler(handler);
			}
			thirdFilter.setPriority(100);
			__objects[7] = thirdFilter;
		}
		// Slots 3, 5 and 7 alias the filter objects in slots 2, 4 and 6, so the list holds the
		// configured instances themselves.
		java.util.List allFilters = (List) __objects[8];
		allFilters.add(__objects[3]);
		allFilters.add(__objects[5]);
		allFilters.add(__objects[7]);
		__objects[9] = allFilters;
		__objects[10] = Config.LiveReloadConfig_2;
		__objects[11] = Optional.empty();
		__objects[12] = Config.ShutdownConfig;
		{
			io.quarkus.arc.runtime.BeanContainer beanContainer = (BeanContainer) context.getValue("proxykey126");
			java.util.function.Consumer defaultRouteHandler = (Consumer) context.getValue("proxykey129");
			java.util.List filterList = (List) __objects[9];
			java.util.function.Supplier vertxSupplier = (Supplier) context.getValue("proxykey52");
			io.quarkus.runtime.LiveReloadConfig liveReloadConfig = (LiveReloadConfig) __objects[10];
			java.util.Optional optional = (Optional) __objects[11];
			io.quarkus.runtime.RuntimeValue mainRouter = (RuntimeValue) context.getValue("proxykey63");
			io.quarkus.runtime.RuntimeValue mutinyRouter = (RuntimeValue) context.getValue("proxykey64");
			// The root path "/" is a literal here and is not taken from httpConfiguration.
			java.lang.String rootPath = "/";
			// Launch mode, requireBodyHandler, the null body handler and the empty Optional are fixed
			// values. None of them is read from configuration at startup.
			io.quarkus.runtime.LaunchMode launchMode = LaunchMode.NORMAL;
			boolean requireBodyHandler = false;
			io.vertx.core.Handler bodyHandler = null;
			// This is the handler that createGracefulShutdownHandler returned and that was put
			// under proxykey138 earlier in this method.
			io.quarkus.vertx.http.runtime.filters.GracefulShutdownFilter gracefulShutdownFilter = (GracefulShutdownFilter) context.getValue("proxykey138");
			io.quarkus.runtime.shutdown.ShutdownConfig shutdownConfig = (ShutdownConfig) __objects[12];
			java.util.concurrent.Executor executor = (Executor) context.getValue("proxykey46");
			// Passes all fifteen values in the recorder's fixed parameter order; mainRouter and
			// mutinyRouter are the pair stored by the preinitializeRouter step.
			recorder.finalizeRouter(beanContainer, defaultRouteHandler, filterList, vertxSupplier, liveReloadConfig, optional, mainRouter, mutinyRouter, rootPath, launchMode, requireBodyHandler, bodyHandler, gracefulShutdownFilter, shutdownConfig, executor);
		}
	}
}
