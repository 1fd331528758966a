/*
 * Startup task that calls the OIDC recorder's setup and stores the returned value under context
 * key proxykey66. It passes the OIDC and TLS configuration objects from the static Config holder,
 * plus the Supplier under proxykey52.
 */
package io.quarkus.deployment.steps;

import io.quarkus.oidc.runtime.OidcConfig;
import io.quarkus.oidc.runtime.OidcRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.TlsConfig;
import io.quarkus.runtime.generated.Config;

import java.util.function.Supplier;

public class OidcBuildStep$setup_635434700 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("OidcBuildStep.setup");
        deploy_0(context, new Object[4]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new OidcRecorder();
        objects[2] = Config.OidcConfig;
        objects[3] = Config.TlsConfig;
        OidcConfig oidcConfig = (OidcConfig) objects[2];
        // This reads the same key proxykey52 as the token cache task, so both depend on that
        // Supplier being in the context already. The value is cast to a raw Supplier at the call.
        Object vertxSupplier = context.getValue("proxykey52");
        TlsConfig tlsConfig = (TlsConfig) objects[3];
        context.putValue("proxykey66",
                ((OidcRecorder) objects[0]).setup(oidcConfig, (Supplier) vertxSupplier, tlsConfig));
    }
}
