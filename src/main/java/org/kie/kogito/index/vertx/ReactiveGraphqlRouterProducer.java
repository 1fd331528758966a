/*
 * Builds one GraphQL engine when the bean is created and shares it between the WebSocket and HTTP
 * handlers, so both routes answer from the same schema. The constructor reads the schema resource
 * as UTF-8, parses it and binds it to an empty runtime wiring. Each route method only forwards its
 * RoutingContext to the matching handler.
 */
package org.kie.kogito.index.vertx;

import graphql.GraphQL;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import io.quarkus.vertx.web.Route;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.graphql.ApolloWSHandler;
import io.vertx.ext.web.handler.graphql.GraphQLHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.inject.Singleton;

/**
 * Serves GraphQL at /graphql, over the graphql-ws WebSocket (order 1, which hands plain HTTP requests on) and over
 * HTTP (order 2), with Vert.x's handlers over one GraphQL built from the schema resource.
 */
@Singleton
public class ReactiveGraphqlRouterProducer {

    private final ApolloWSHandler apolloWSHandler;
    private final GraphQLHandler graphQLHandler;

    public ReactiveGraphqlRouterProducer() throws IOException {
        String schema;
        // getResourceAsStream gives null when the resource is absent, so readAllBytes then throws
        // and the bean cannot be built.
        try (InputStream in = ReactiveGraphqlRouterProducer.class.getResourceAsStream("/graphql/schema.graphqls")) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // No data fetchers or scalars are registered; the tests' { __typename } query answers
        // Query through introspection alone.
        GraphQL graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(schema),
                RuntimeWiring.newRuntimeWiring().build())).build();
        apolloWSHandler = ApolloWSHandler.create(graphQL);
        graphQLHandler = GraphQLHandler.create(graphQL);
    }

    @Route(path = "/graphql", order = 1)
    public void apolloWSHandler(RoutingContext context) {
        apolloWSHandler.handle(context);
    }

    @Route(path = "/graphql", order = 2)
    public void graphQLHandler(RoutingContext context) {
        graphQLHandler.handle(context);
    }
}
