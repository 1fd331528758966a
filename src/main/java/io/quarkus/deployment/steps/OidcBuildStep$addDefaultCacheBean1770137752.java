/*
 * Startup task that builds the OIDC token cache and stores it under context key proxykey68. It
 * uses the static OidcConfig and the Supplier read from context key proxykey52.
 */
package io.quarkus.deployment.steps;

import io.quarkus.oidc.runtime.OidcConfig;
import io.quarkus.oidc.runtime.OidcRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;

import java.util.function.Supplier;

public class OidcBuildStep$addDefaultCacheBean1770137752 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("OidcBuildStep.addDefaultCacheBean");
        deploy_0(context, new Object[3]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new OidcRecorder();
        objects[2] = Config.OidcConfig;
        OidcConfig config = (OidcConfig) objects[2];
        // This value is read as Object and cast to a raw Supplier at the call. Nothing here writes
        // proxykey52, so it has to be set before this task runs.
        Object vertxSupplier = context.getValue("proxykey52");
        context.putValue("proxykey68", ((OidcRecorder) objects[0]).setupTokenCache(config, (Supplier) vertxSupplier));
    }
}
