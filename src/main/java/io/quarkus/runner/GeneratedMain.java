package io.quarkus.runner;

import io.quarkus.runtime.Quarkus;

/**
 * The main class that a Quarkus build generates: it starts {@link ApplicationImpl} through Quarkus's own lifecycle,
 * which also ends it on SIGTERM.
 */
public class GeneratedMain {

    static {
        System.setProperty("java.util.logging.manager", "org.jboss.logmanager.LogManager");
    }

    public static void main(String[] args) {
        Quarkus.run(args);
    }
}
