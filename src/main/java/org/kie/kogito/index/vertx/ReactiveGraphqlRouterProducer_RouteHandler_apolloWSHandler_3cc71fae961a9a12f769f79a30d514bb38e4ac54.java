/*
 * Connects the order 1 route to the bean: the field fetches the ReactiveGraphqlRouterProducer
 * instance from the Arc container once, when this handler is constructed, and invoke passes every
 * RoutingContext to its apolloWSHandler method.
 */
package org.kie.kogito.index.vertx;

import io.quarkus.arc.Arc;
import io.quarkus.vertx.web.runtime.RouteHandler;
import io.vertx.ext.web.RoutingContext;

/**
 * The route handler that Quarkus's reactive routes generate for {@link ReactiveGraphqlRouterProducer#apolloWSHandler}.
 */
public class ReactiveGraphqlRouterProducer_RouteHandler_apolloWSHandler_3cc71fae961a9a12f769f79a30d514bb38e4ac54
        extends RouteHandler {

    private final ReactiveGraphqlRouterProducer bean = Arc.container().instance(ReactiveGraphqlRouterProducer.class).get();

    @Override
    public void invoke(RoutingContext context) {
        bean.apolloWSHandler(context);
    }
}
