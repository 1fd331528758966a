/*
 * Startup task that creates a JaxrsClientReactiveRecorder and gives it a new GenericTypeMapping.
 * The mapping is empty when it is handed over, because nothing is added to it here.
 */
package io.quarkus.deployment.steps;

import io.quarkus.jaxrs.client.reactive.runtime.JaxrsClientReactiveRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import org.jboss.resteasy.reactive.common.core.GenericTypeMapping;

public class JaxrsClientReactiveProcessor$registerInvocationCallbacks_765181560 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        // The step name goes into the context before deploy_0 does any work.
        context.setCurrentBuildStepName("JaxrsClientReactiveProcessor.registerInvocationCallbacks");
        // The array has four slots, and slot 1 is never written. Slots 2 and 3 end up holding the
        // same mapping reference.
        deploy_0(context, new Object[4]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new JaxrsClientReactiveRecorder();
        objects[2] = new GenericTypeMapping();
        objects[3] = objects[2];
        GenericTypeMapping mapping = (GenericTypeMapping) objects[3];
        ((JaxrsClientReactiveRecorder) objects[0]).setGenericTypeMapping(mapping);
    }
}
