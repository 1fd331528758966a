/*
 * Connects the order 2 route to the bean: the field fetches the ReactiveGraphqlRouterProducer
 * instance from the Arc container once, when this handler is constructed, and invoke passes every
 * RoutingContext to its graphQLHandler method.
 */
package org.kie.kogito.index.vertx;

import io.quarkus.arc.Arc;
import io.quarkus.vertx.web.runtime.RouteHandler;
import io.vertx.ext.web.RoutingContext;

/**
 * The route handler that Quarkus's reactive routes generate for {@link ReactiveGraphqlRouterProducer#graphQLHandler}.
 */
public class ReactiveGraphqlRouterProducer_RouteHandler_graphQLHandler_034cb31bd975343875f35d49853f5fa273e4711e
        extends RouteHandler {

    private final ReactiveGraphqlRouterProducer bean = Arc.container().instance(ReactiveGraphqlRouterProducer.class).get();

    @Override
    public void invoke(RoutingContext context) {
        bean.graphQLHandler(context);
    }
}
