/*
 * Startup task that builds a Serialisers registry through the recorder, registers three JSON
 * writers and three JSON readers in it, and then sets up client proxies. Each serializer goes
 * through the same steps. First, recorder.factory is called with a class name and the
 * BeanContainer under key proxykey126, and the resulting BeanFactory is put into the context. That
 * factory is then read back into a new ResourceWriter or ResourceReader, which is registered under
 * a Java type name. The key proxykey126 is read but never written here, so it has to be in the
 * context before this task runs.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.BeanContainer;
import io.quarkus.jaxrs.client.reactive.runtime.JaxrsClientReactiveRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Priorities;

import org.jboss.resteasy.reactive.common.core.Serialisers;
import org.jboss.resteasy.reactive.common.model.ResourceReader;
import org.jboss.resteasy.reactive.common.model.ResourceWriter;
import org.jboss.resteasy.reactive.spi.BeanFactory;

public class JaxrsClientReactiveProcessor$setupClientProxies_1043015507 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("JaxrsClientReactiveProcessor.setupClientProxies");
        // Sixteen slots cover indexes 0 to 15, and slot 1 is never written.
        deploy_0(context, new Object[16]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new JaxrsClientReactiveRecorder();
        JaxrsClientReactiveRecorder recorder = (JaxrsClientReactiveRecorder) objects[0];
        // All six register calls below fetch this Serialisers back from proxykey139, so this put
        // must come before any of them.
        context.putValue("proxykey139", recorder.createSerializers());

        // The factory is stored in the context first and then read back when the writer is
        // configured. The put therefore has to happen before setFactory.
        context.putValue("proxykey142", recorder.factory(
                "io.quarkus.rest.client.reactive.jackson.runtime.serialisers.ClientJacksonMessageBodyWriter",
                (BeanContainer) context.getValue("proxykey126")));
        objects[2] = new ResourceWriter();
        ResourceWriter objectWriter = (ResourceWriter) objects[2];
        // Collections.singletonList gives an immutable one-element list, so the media types cannot
        // be extended later through this list.
        objectWriter.setMediaTypeStrings(Collections.singletonList("application/json"));
        objectWriter.setFactory((BeanFactory) context.getValue("proxykey142"));
        // All three writers are marked non-builtin, while the readers below are marked builtin;
        // all six share priority Priorities.USER and the single media type application/json.
        objectWriter.setBuiltin(false);
        objectWriter.setPriority(Priorities.USER);
        objects[3] = objectWriter;
        // The writer is registered against java.lang.Object, the widest type name used in this
        // task.
        recorder.registerWriter((Serialisers) context.getValue("proxykey139"), "java.lang.Object",
                (ResourceWriter) objects[3]);

        // Same steps as the Object writer, this time for JsonArray, with its factory under
        // proxykey143.
        context.putValue("proxykey143", recorder.factory(
                "io.quarkus.resteasy.reactive.jackson.runtime.serialisers.vertx.VertxJsonArrayBasicMessageBodyWriter",
                (BeanContainer) context.getValue("proxykey126")));
        objects[4] = new ResourceWriter();
        ResourceWriter jsonArrayWriter = (ResourceWriter) objects[4];
        jsonArrayWriter.setMediaTypeStrings(Collections.singletonList("application/json"));
        jsonArrayWriter.setFactory((BeanFactory) context.getValue("proxykey143"));
        jsonArrayWriter.setBuiltin(false);
        jsonArrayWriter.setPriority(Priorities.USER);
        objects[5] = jsonArrayWriter;
        recorder.registerWriter((Serialisers) context.getValue("proxykey139"), "io.vertx.core.json.JsonArray",
                (ResourceWriter) objects[5]);

        // Same steps for JsonObject, with its factory under proxykey144.
        context.putValue("proxykey144", recorder.factory(
                "io.quarkus.resteasy.reactive.jackson.runtime.serialisers.vertx.VertxJsonObjectBasicMessageBodyWriter",
                (BeanContainer) context.getValue("proxykey126")));
        objects[6] = new ResourceWriter();
        ResourceWriter jsonObjectWriter = (ResourceWriter) objects[6];
        jsonObjectWriter.setMediaTypeStrings(Collections.singletonList("application/json"));
        jsonObjectWriter.setFactory((BeanFactory) context.getValue("proxykey144"));
        jsonObjectWriter.setBuiltin(false);
        jsonObjectWriter.setPriority(Priorities.USER);
        objects[7] = jsonObjectWriter;
        recorder.registerWriter((Serialisers) context.getValue("proxykey139"), "io.vertx.core.json.JsonObject",
                (ResourceWriter) objects[7]);

        // The readers mirror the writers for the same three type names, using factory keys
        // proxykey145 to proxykey147.
        context.putValue("proxykey145", recorder.factory(
                "io.quarkus.resteasy.reactive.jackson.runtime.serialisers.JacksonBasicMessageBodyReader",
                (BeanContainer) context.getValue("proxykey126")));
        objects[8] = new ResourceReader();
        ResourceReader objectReader = (ResourceReader) objects[8];
        objectReader.setMediaTypeStrings(Collections.singletonList("application/json"));
        objectReader.setFactory((BeanFactory) context.getValue("proxykey145"));
        objectReader.setBuiltin(true);
        objectReader.setPriority(Priorities.USER);
        objects[9] = objectReader;
        // Readers go through registerReader, not registerWriter, on the same Serialisers taken
        // from proxykey139.
        recorder.registerReader((Serialisers) context.getValue("proxykey139"), "java.lang.Object",
                (ResourceReader) objects[9]);

        context.putValue("proxykey146", recorder.factory(
                "io.quarkus.resteasy.reactive.jackson.runtime.serialisers.vertx.VertxJsonArrayBasicMessageBodyReader",
                (BeanContainer) context.getValue("proxykey126")));
        objects[10] = new ResourceReader();
        ResourceReader jsonArrayReader = (ResourceReader) objects[10];
        jsonArrayReader.setMediaTypeStrings(Collections.singletonList("application/json"));
        jsonArrayReader.setFactory((BeanFactory) context.getValue("proxykey146"));
        jsonArrayReader.setBuiltin(true);
        jsonArrayReader.setPriority(Priorities.USER);
        objects[11] = jsonArrayReader;
        recorder.registerReader((Serialisers) context.getValue("proxykey139"), "io.vertx.core.json.JsonArray",
                (ResourceReader) objects[11]);

        context.putValue("proxykey147", recorder.factory(
                "io.quarkus.resteasy.reactive.jackson.runtime.serialisers.vertx.VertxJsonObjectBasicMessageBodyReader",
                (BeanContainer) context.getValue("proxykey126")));
        objects[12] = new ResourceReader();
        ResourceReader jsonObjectReader = (ResourceReader) objects[12];
        jsonObjectReader.setMediaTypeStrings(Collections.singletonList("application/json"));
        jsonObjectReader.setFactory((BeanFactory) context.getValue("proxykey147"));
        jsonObjectReader.setBuiltin(true);
        jsonObjectReader.setPriority(Priorities.USER);
        objects[13] = jsonObjectReader;
        recorder.registerReader((Serialisers) context.getValue("proxykey139"), "io.vertx.core.json.JsonObject",
                (ResourceReader) objects[13]);

        // Slots 14 and 15 hold the same HashMap, and nothing is put into it before the call below.
        objects[14] = new HashMap<>();
        objects[15] = objects[14];
        Map proxies = (Map) objects[15];
        Map emptyMap = Collections.emptyMap();
        // Both maps are empty, so setupClientProxies gets no entries. The second map comes from
        // Collections.emptyMap, which is immutable and throws if anything tries to put into it.
        // The first map is a mutable HashMap.
        recorder.setupClientProxies(proxies, emptyMap);
    }
}
