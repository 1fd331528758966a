/*
 * Boots the application in two phases over a single StartupContext that works as a key-value store
 * between steps. The static initializer builds the bean container and metrics, then runs the first
 * build steps. doStart sets up logging, the executor, Vert.x, the HTTP handlers and the router,
 * and only then opens the socket. Each value a step needs is put into the context under its key
 * before that step runs, so the order of putValue and run calls matters. Runtime singletons made
 * here reach ArC through supplier maps whose names match those BuildTimeGenerator generates beans
 * for.
 */
package io.quarkus.runner;

import io.quarkus.arc.ArcContainer;
import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.bootstrap.runner.Timing;
import io.quarkus.deployment.steps.JaxrsClientReactiveProcessor$registerInvocationCallbacks_765181560;
import io.quarkus.deployment.steps.JaxrsClientReactiveProcessor$setupClientProxies_1043015507;
import io.quarkus.deployment.steps.OidcBuildStep$addDefaultCacheBean1770137752;
import io.quarkus.deployment.steps.OidcBuildStep$setup_635434700;
import io.quarkus.deployment.steps.QuteProcessor$initialize_2124382597;
import io.quarkus.deployment.steps.ReactiveRoutesProcessor$addAdditionalRoutes1263278936;
import io.quarkus.deployment.steps.SecurityProcessor$gatherSecurityChecks_364299317;
import io.quarkus.deployment.steps.VertxHttpProcessor$finalizeRouter1136011590;
import io.quarkus.deployment.steps.VertxHttpProcessor$initializeRouter1092737031;
import io.quarkus.deployment.steps.VertxHttpProcessor$openSocket1866188241;
import io.quarkus.deployment.steps.VertxHttpProcessor$preinitializeRouter_1141331088;
import io.quarkus.deployment.steps.VertxProcessor$build609260703;
import io.quarkus.runtime.Application;
import io.quarkus.runtime.ExecutorRecorder;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.logging.LoggingSetupRecorder;
import io.quarkus.runtime.shutdown.ShutdownListener;
import io.quarkus.runtime.shutdown.ShutdownRecorder;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthRecorder;
import io.quarkus.smallrye.metrics.runtime.SmallRyeMetricsRecorder;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.quarkus.vertx.http.runtime.cors.CORSRecorder;
import io.quarkus.vertx.http.runtime.security.HttpSecurityRecorder;
import io.smallrye.health.ResponseProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * The application class that a Quarkus build generates: static init runs the build-time steps once per JVM, doStart
 * the runtime ones, each after the values it reads are in the one StartupContext, and doStop runs its shutdown tasks.
 */
public class ApplicationImpl extends Application {

    /**
     * Static and final, so the context created in static init is the same one that doStart fills
     * and doStop closes.
     */
    private static final StartupContext STARTUP_CONTEXT;

    static {
        Timing.staticInitStarted(false);
        STARTUP_CONTEXT = new StartupContext();
        try {
            StartupContext context = STARTUP_CONTEXT;
            // The shutdown context is read from the StartupContext under its class name. The
            // container here, and the executor and Vert.x in doStart, are all set up against this
            // same shutdown context.
            ShutdownContext shutdown = (ShutdownContext) context.getValue("io.quarkus.runtime.ShutdownContext");
            ArcRecorder arc = new ArcRecorder();
            ArcContainer container = arc.getContainer(shutdown);
            // Stored under proxykey126 before the tasks in the run call below are deployed.
            context.putValue("proxykey126", arc.initBeanContainer(container, Collections.emptyList()));
            new SmallRyeHealthRecorder().registerHealthCheckResponseProvider(ResponseProvider.class);
            SmallRyeMetricsRecorder metrics = new SmallRyeMetricsRecorder();
            metrics.registerBaseMetrics();
            metrics.registerVendorMetrics();
            context.putValue("proxykey132", metrics.handler("/q/metrics"));
            context.putValue("proxykey133", metrics.handler("/q/metrics"));
            // Tasks deploy in the listed order against the same context. The first one that throws
            // stops the rest and lands in the catch below.
            run(context, new SecurityProcessor$gatherSecurityChecks_364299317(),
                    new QuteProcessor$initialize_2124382597(),
                    new JaxrsClientReactiveProcessor$registerInvocationCallbacks_765181560(),
                    new JaxrsClientReactiveProcessor$setupClientProxies_1043015507());
            // No line in this class puts proxykey110, so the value must come from the four tasks
            // just deployed. It is registered for the QuteContext name, the static counterpart of
            // the runtime supplier map that doStart fills.
            arc.initStaticSupplierBeans(Map.of("io.quarkus.qute.runtime.QuteRecorder$QuteContext",
                    (Supplier<?>) context.getValue("proxykey110")));
        } catch (Throwable t) {
            LoggingSetupRecorder.handleFailedStart();
            // Wrapped as ExceptionInInitializerError, the failure leaves the class unusable: any
            // later use in this JVM gets NoClassDefFoundError.
            throw new ExceptionInInitializerError(t);
        } finally {
            // Runs on success and failure alike, closing the timing mark opened at the start of
            // static init.
            Timing.staticInitStopped(false);
        }
    }

    public ApplicationImpl() {
        super(false);
    }

    @Override
    protected void doStart(String[] args) {
        StartupContext context = STARTUP_CONTEXT;
        // Set before any step below runs.
        context.setCommandLineArguments(args);
        try {
            // Logging is configured first, so every later step logs through it.
            new LoggingSetupRecorder(new RuntimeValue<>(Config.ConsoleRuntimeConfig)).initializeLogging(Config.LogConfig,
                    Config.LogBuildTimeConfig, false, new RuntimeValue<>(Optional.empty()), Collections.emptyList(),
                    Collections.emptyList(), Collections.emptyList(), new RuntimeValue<>(Optional.empty()), LaunchMode.NORMAL);
            ShutdownContext shutdown = (ShutdownContext) context.getValue("io.quarkus.runtime.ShutdownContext");
            ArcRecorder arc = new ArcRecorder();
            VertxCoreRecorder vertx = new VertxCoreRecorder();
            // One executor serves the runtime. It is built with Vert.x's thread factory and
            // context handler, handed to ArC, stored under proxykey46 and passed into
            // configureVertx, so it must exist before Vert.x is configured.
            ExecutorService executor = new ExecutorRecorder(Config.ThreadPoolConfig).setupRunTime(shutdown,
                    LaunchMode.NORMAL, vertx.createThreadFactory(LaunchMode.NORMAL), vertx.executionContextHandler());
            arc.initExecutor(executor);
            context.putValue("proxykey46", executor);
            context.putValue("proxykey52", vertx.configureVertx(Config.VertxConfiguration, LaunchMode.NORMAL, shutdown,
                    Collections.emptyList(), executor));
            context.putValue("proxykey32", vertx.calculateEventLoopThreads(Config.VertxConfiguration));
            // These tasks deploy only after proxykey46, proxykey52 and proxykey32 are in the
            // context. The bean map below reads proxykey63, 64, 66 and 68, which no line above
            // puts, so those values depend on these tasks.
            run(context, new VertxProcessor$build609260703(), new OidcBuildStep$setup_635434700(),
                    new OidcBuildStep$addDefaultCacheBean1770137752(), new VertxHttpProcessor$preinitializeRouter_1141331088());

            // The keys must match BuildTimeGenerator.RUNTIME_BEANS. The synthetic bean generated
            // for each name looks up its supplier in ArcRecorder.supplierMap by that name and
            // calls get, so a missing entry fails with a NullPointerException when the bean is
            // first created.
            Map<String, Supplier<?>> beans = new HashMap<>();
            beans.put("io.vertx.core.Vertx", (Supplier<?>) context.getValue("proxykey52"));
            // Router values are stored as RuntimeValue, so createSupplier wraps them. The Vert.x
            // and OIDC values are already suppliers and are only cast.
            beans.put("io.vertx.ext.web.Router", arc.createSupplier((RuntimeValue<?>) context.getValue("proxykey63")));
            beans.put("io.vertx.mutiny.ext.web.Router", arc.createSupplier((RuntimeValue<?>) context.getValue("proxykey64")));
            beans.put("io.quarkus.oidc.runtime.TenantConfigBean", (Supplier<?>) context.getValue("proxykey66"));
            beans.put("io.quarkus.oidc.runtime.DefaultTokenIntrospectionUserInfoCache",
                    (Supplier<?>) context.getValue("proxykey68"));
            arc.initRuntimeSupplierBeans(beans);

            // The CORS, authentication, permission and body handlers all go into the context
            // before the router tasks below deploy. Whether authentication is proactive is fixed
            // by build-time config.
            context.putValue("proxykey26", new CORSRecorder(Config.HttpConfiguration_2).corsHandler());
            HttpSecurityRecorder security = new HttpSecurityRecorder(new RuntimeValue<>(Config.HttpConfiguration_2),
                    Config.HttpBuildTimeConfig);
            context.putValue("proxykey35", security.authenticationMechanismHandler(Config.HttpBuildTimeConfig.auth.proactive));
            context.putValue("proxykey37", security.permissionCheckHandler());
            context.putValue("proxykey59", new VertxHttpRecorder(Config.HttpBuildTimeConfig,
                    new RuntimeValue<>(Config.HttpConfiguration_2)).createBodyHandler());
            // Router tasks run after every handler is in place: addAdditionalRoutes first, then
            // initializeRouter, then finalizeRouter.
            run(context, new ReactiveRoutesProcessor$addAdditionalRoutes1263278936(),
                    new VertxHttpProcessor$initializeRouter1092737031(), new VertxHttpProcessor$finalizeRouter1136011590());
            // List.of rejects null, so a missing proxykey138 value fails start here with a
            // NullPointerException. A value of another type fails the cast.
            new ShutdownRecorder(Config.ShutdownConfig).setListeners(List.of((ShutdownListener) context.getValue("proxykey138")));
            // Lifecycle events are handled once the beans, handlers and router are ready, and
            // before the socket opens.
            arc.handleLifecycleEvents(shutdown, LaunchMode.NORMAL, false);
            // Opening the socket comes last, so requests can arrive only after every earlier step
            // has succeeded.
            run(context, new VertxHttpProcessor$openSocket1866188241());
            Timing.printStartupTime(getName(), "1.0.0-SNAPSHOT", "2.5.4.Final", "", "prod", false, false);
        } catch (Throwable t) {
            // Any Throwable, errors included, runs the failed-start hook and is rethrown with the
            // cause kept.
            LoggingSetupRecorder.handleFailedStart();
            throw new RuntimeException("Failed to start quarkus", t);
        }
    }

    /**
     * Deploys each task in array order. An exception from one stops the loop and propagates, so
     * later tasks in the same call never run.
     */
    private static void run(StartupContext context, StartupTask... tasks) throws Exception {
        for (StartupTask task : tasks) {
            task.deploy(context);
        }
    }

    @Override
    protected void doStop() {
        STARTUP_CONTEXT.close();
        Timing.printStopTime(getName(), false);
    }

    @Override
    public String getName() {
        // The name printed in the startup and stop timing lines.
        return "index-service";
    }
}
