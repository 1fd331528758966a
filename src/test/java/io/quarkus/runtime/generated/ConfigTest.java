/*
 * Checks that Config.root builds configuration roots from system properties: a plain number, a
 * default duration, an empty optional, an enum read from web-app, a nested token property and a
 * map of named tenants keyed by the tenant-a name segment. The properties are cleared in finally
 * so no other test sees them, even after a failed assertion.
 */
package io.quarkus.runtime.generated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.quarkus.oidc.OidcTenantConfig;
import io.quarkus.oidc.runtime.OidcConfig;
import io.quarkus.runtime.ThreadPoolConfig;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ConfigTest {

    @Test
    void rootsReadNamesParentsMapsConversionsAndDefaults() {
        Map<String, String> properties = Map.of("quarkus.thread-pool.core-threads", "3",
                "quarkus.oidc.application-type", "web-app", "quarkus.oidc.token.issuer", "http://issuer",
                "quarkus.oidc.tenant-a.auth-server-url", "http://tenant-a");
        properties.forEach(System::setProperty);
        try {
            ThreadPoolConfig pool = Config.root(ThreadPoolConfig.class);
            assertEquals(3, pool.coreThreads);
            // shutdownTimeout and maxThreads are never set, so their values come from defaults.
            assertEquals(Duration.ofMinutes(1), pool.shutdownTimeout);
            assertTrue(pool.maxThreads.isEmpty());

            OidcConfig oidc = Config.root(OidcConfig.class);
            assertEquals(OidcTenantConfig.ApplicationType.WEB_APP, oidc.defaultTenant.applicationType);
            assertEquals(Optional.of("http://issuer"), oidc.defaultTenant.token.issuer);
            assertEquals(Set.of("tenant-a"), oidc.namedTenants.keySet());
            assertEquals(Optional.of("http://tenant-a"), oidc.namedTenants.get("tenant-a").authServerUrl);
        } finally {
            properties.keySet().forEach(System::clearProperty);
        }
    }
}
