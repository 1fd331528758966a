/*
 * Startup task that registers two route functions for the path /graphql. For each route, it
 * creates a handler from a class name and stores it under a context key. It then builds a
 * RouteMatcher with a null second argument and empty method, produces and consumes arrays. Finally
 * it passes that matcher, together with the Handler read from context key proxykey59, to
 * createRouteFunction and stores the result under another key. The two matchers differ only in
 * their last argument, which is 1 and then 2.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.web.runtime.RouteMatcher;
import io.quarkus.vertx.web.runtime.VertxWebRecorder;
import io.vertx.core.Handler;

public class ReactiveRoutesProcessor$addAdditionalRoutes1263278936 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("ReactiveRoutesProcessor.addAdditionalRoutes");
        deploy_0(context, new Object[12]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new VertxWebRecorder();
        VertxWebRecorder recorder = (VertxWebRecorder) objects[0];
        context.putValue("proxykey118", recorder.createHandler(
                "org.kie.kogito.index.vertx.ReactiveGraphqlRouterProducer_RouteHandler_apolloWSHandler_3cc71fae961a9a12f769f79a30d514bb38e4ac54"));
        objects[2] = new String[0];
        objects[3] = new String[0];
        objects[4] = new String[0];
        String[] methods = (String[]) objects[3];
        String[] produces = (String[]) objects[4];
        String[] consumes = (String[]) objects[2];
        // All three arrays are empty, so the order in which they were assigned to slots does not
        // change this call.
        objects[5] = new RouteMatcher("/graphql", null, methods, produces, consumes, 1);
        objects[6] = objects[5];
        // The handler read here comes from proxykey59, which is not written by this task, so it
        // has to be in the context beforehand.
        context.putValue("proxykey120",
                recorder.createRouteFunction((RouteMatcher) objects[6], (Handler) context.getValue("proxykey59")));
        // The second route repeats the same steps, with its handler under proxykey121 and its
        // route function under proxykey122.
        context.putValue("proxykey121", recorder.createHandler(
                "org.kie.kogito.index.vertx.ReactiveGraphqlRouterProducer_RouteHandler_graphQLHandler_034cb31bd975343875f35d49853f5fa273e4711e"));
        objects[7] = new String[0];
        objects[8] = new String[0];
        objects[9] = new String[0];
        String[] graphqlMethods = (String[]) objects[8];
        String[] graphqlProduces = (String[]) objects[9];
        String[] graphqlConsumes = (String[]) objects[7];
        objects[10] = new RouteMatcher("/graphql", null, graphqlMethods, graphqlProduces, graphqlConsumes, 2);
        objects[11] = objects[10];
        context.putValue("proxykey122",
                recorder.createRouteFunction((RouteMatcher) objects[11], (Handler) context.getValue("proxykey59")));
    }
}
