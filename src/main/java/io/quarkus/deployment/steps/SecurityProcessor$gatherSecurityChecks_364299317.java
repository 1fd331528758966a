/*
 * Startup task that creates security checks through SecurityCheckRecorder and stores each one
 * under a context key. It then registers them on a builder under proxykey86 for four interceptor
 * classes, and finally calls create on that builder. Each addMethod call names a class, a method
 * name and the parameter type names that pick the overload. Constructors are given as <init> with
 * an empty array, and intercept methods with a one-element InvocationContext array. Each kind of
 * check is created twice, and each constructor and intercept entry gets its own instance.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.security.runtime.SecurityCheckRecorder;
import io.quarkus.security.spi.runtime.SecurityCheck;

public class SecurityProcessor$gatherSecurityChecks_364299317 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SecurityProcessor.gatherSecurityChecks");
        deploy_0(context, new Object[12]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new SecurityCheckRecorder();
        // Each rolesAllowed call gets its own one-element array rather than sharing one.
        String[] initRoles = new String[1];
        initRoles[0] = "";
        objects[2] = initRoles;
        SecurityCheckRecorder recorder = (SecurityCheckRecorder) objects[0];
        context.putValue("proxykey77", recorder.rolesAllowed((String[]) objects[2]));
        String[] interceptRoles = new String[1];
        interceptRoles[0] = "";
        objects[3] = interceptRoles;
        context.putValue("proxykey78", recorder.rolesAllowed((String[]) objects[3]));
        // For each pair of checks created here, the first key goes to a constructor entry below
        // and the second goes to an intercept entry. For example, 79 goes to PermitAll <init> and
        // 80 goes to PermitAll intercept.
        context.putValue("proxykey79", recorder.permitAll());
        context.putValue("proxykey80", recorder.permitAll());
        context.putValue("proxykey81", recorder.authenticated());
        context.putValue("proxykey82", recorder.authenticated());
        context.putValue("proxykey83", recorder.denyAll());
        context.putValue("proxykey84", recorder.denyAll());
        // The builder is stored under proxykey86 here, before every addMethod call and the final
        // create, all of which read it back from the context.
        context.putValue("proxykey86", recorder.newBuilder());

        // <init> with an empty parameter array names the no-argument constructor.
        objects[4] = new String[0];
        recorder.addMethod((RuntimeValue) context.getValue("proxykey86"),
                "io.quarkus.security.runtime.interceptor.RolesAllowedInterceptor", "<init>",
                (String[]) objects[4], (SecurityCheck) context.getValue("proxykey77"));

        String[] rolesAllowedParams = new String[1];
        rolesAllowedParams[0] = "javax.interceptor.InvocationContext";
        objects[5] = rolesAllowedParams;
        recorder.addMethod((RuntimeValue) context.getValue("proxykey86"),
                "io.quarkus.security.runtime.interceptor.RolesAllowedInterceptor", "intercept",
                (String[]) objects[5], (SecurityCheck) context.getValue("proxykey78"));

        objects[6] = new String[0];
        recorder.addMethod((RuntimeValue) context.getValue("proxykey86"),
                "io.quarkus.security.runtime.interceptor.DenyAllInterceptor", "<init>",
                (String[]) objects[6], (SecurityCheck) context.getValue("proxykey83"));

        String[] denyAllParams = new String[1];
        denyAllParams[0] = "javax.interceptor.InvocationContext";
        objects[7] = denyAllParams;
        recorder.addMethod((RuntimeValue) context.getValue("proxykey86"),
                "io.quarkus.security.runtime.interceptor.DenyAllInterceptor", "intercept",
                (String[]) objects[7], (SecurityCheck) context.getValue("proxykey84"));

        objects[8] = new String[0];
        recorder.addMethod((RuntimeValue) context.getValue("proxykey86"),
                "io.quarkus.security.runtime.interceptor.AuthenticatedInterceptor", "<init>",
                (String[]) objects[8], (SecurityCheck) context.getValue("proxykey81"));

        String[] authenticatedParams = new String[1];
        authenticatedParams[0] = "javax.interceptor.InvocationContext";
        objects[9] = authenticatedParams;
        recorder.addMethod((RuntimeValue) context.getValue("proxykey86"),
                "io.quarkus.security.runtime.interceptor.AuthenticatedInterceptor", "intercept",
                (String[]) objects[9], (SecurityCheck) context.getValue("proxykey82"));

        // PermitAll registers intercept before <init>, which is the reverse of the other three
        // classes, but each entry still pairs with its own check key.
        String[] permitAllParams = new String[1];
        permitAllParams[0] = "javax.interceptor.InvocationContext";
        objects[10] = permitAllParams;
        recorder.addMethod((RuntimeValue) context.getValue("proxykey86"),
                "io.quarkus.security.runtime.interceptor.PermitAllInterceptor", "intercept",
                (String[]) objects[10], (SecurityCheck) context.getValue("proxykey80"));

        objects[11] = new String[0];
        recorder.addMethod((RuntimeValue) context.getValue("proxykey86"),
                "io.quarkus.security.runtime.interceptor.PermitAllInterceptor", "<init>",
                (String[]) objects[11], (SecurityCheck) context.getValue("proxykey79"));

        // create runs last, after all eight methods have been added, and its return value is not
        // stored in the context.
        recorder.create((RuntimeValue) context.getValue("proxykey86"));
    }
}
