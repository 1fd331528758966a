/*
 * Builds a Jandex index of the extension classes and everything they reach on the class path, then
 * drives ArC's BeanProcessor over it with three hooks. A transformer gives unscoped listed classes
 * a singleton scope, a registrar adds synthetic beans for the runtime singletons and the config
 * roots, and an observer registrar handles @Startup classes. The synthetic beans and observers are
 * generated as Gizmo bytecode that bridges to runtime state: supplier lookups in
 * ArcRecorder.supplierMap and reads of the static Config fields. A second, separate index of the
 * Qute extension classes feeds Qute's ExtensionMethodGenerator.
 */
package io.quarkus.runner;

import io.quarkus.arc.Arc;
import io.quarkus.arc.ArcContainer;
import io.quarkus.arc.InstanceHandle;
import io.quarkus.arc.processor.BeanConfigurator;
import io.quarkus.arc.processor.BeanProcessor;
import io.quarkus.arc.processor.BeanRegistrar;
import io.quarkus.arc.processor.BuiltinScope;
import io.quarkus.arc.processor.ObserverRegistrar;
import io.quarkus.arc.processor.ResourceOutput;
import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.gizmo.FieldDescriptor;
import io.quarkus.gizmo.MethodCreator;
import io.quarkus.gizmo.MethodDescriptor;
import io.quarkus.gizmo.ResultHandle;
import io.quarkus.qute.TemplateExtension;
import io.quarkus.qute.generator.ExtensionMethodGenerator;
import io.quarkus.runtime.StartupEvent;
import io.quarkus.runtime.annotations.ConfigRoot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.jar.JarFile;

import javax.enterprise.context.Dependent;
import javax.inject.Singleton;

import org.jboss.jandex.AnnotationInstance;
import org.jboss.jandex.AnnotationTarget;
import org.jboss.jandex.AnnotationValue;
import org.jboss.jandex.ClassInfo;
import org.jboss.jandex.DotName;
import org.jboss.jandex.Index;
import org.jboss.jandex.Indexer;
import org.jboss.jandex.MethodInfo;

/**
 * What a Quarkus build does around the startup tasks, run by Maven after compiling (process-classes): ArC's own
 * generator writes the bean classes of the extensions' beans, with the synthetic beans that read the Config fields and
 * ArcRecorder.supplierMap, and Qute's own generator writes the value resolvers of quarkus-qute's template extensions.
 * Both go to the classes folder given as the only argument.
 */
public class BuildTimeGenerator {

    /** The bean classes that the extensions' build steps hand to ArC. */
    static final List<String> BEAN_CLASSES = List.of(
            "io.smallrye.config.inject.ConfigProducer",
            "io.quarkus.arc.runtime.LaunchModeProducer",
            "io.quarkus.arc.runtime.LoggerProducer",
            "io.quarkus.vertx.runtime.VertxProducer",
            "io.quarkus.vertx.http.runtime.CurrentVertxRequest",
            "io.quarkus.vertx.http.runtime.CurrentRequestProducer",
            "io.quarkus.security.runtime.SecurityIdentityAssociation",
            "io.quarkus.security.runtime.IdentityProviderManagerCreator",
            "io.quarkus.security.runtime.SecurityIdentityProxy",
            "io.quarkus.security.runtime.X509IdentityProvider",
            "io.quarkus.security.spi.runtime.AuthorizationController",
            "io.quarkus.vertx.http.runtime.security.HttpAuthenticator",
            "io.quarkus.vertx.http.runtime.security.HttpAuthorizer",
            "io.quarkus.oidc.runtime.OidcAuthenticationMechanism",
            "io.quarkus.oidc.runtime.OidcJsonWebTokenProducer",
            "io.quarkus.oidc.runtime.OidcTokenCredentialProducer",
            "io.quarkus.oidc.runtime.OidcIdentityProvider",
            "io.quarkus.oidc.runtime.DefaultTenantConfigResolver",
            "io.quarkus.oidc.runtime.DefaultTokenStateManager",
            "io.quarkus.smallrye.health.runtime.QuarkusAsyncHealthCheckFactory",
            "io.smallrye.metrics.MetricProducer",
            "io.smallrye.metrics.interceptors.MetricNameFactory",
            "io.smallrye.metrics.MetricsRequestHandler",
            "io.smallrye.metrics.MetricRegistries",
            "io.quarkus.qute.runtime.EngineProducer",
            "io.quarkus.qute.runtime.ContentTypes",
            "io.quarkus.jackson.runtime.ObjectMapperProducer",
            "io.quarkus.rest.client.reactive.jackson.runtime.serialisers.ClientJacksonMessageBodyWriter",
            "io.quarkus.resteasy.reactive.jackson.runtime.serialisers.vertx.VertxJsonArrayBasicMessageBodyWriter",
            "io.quarkus.resteasy.reactive.jackson.runtime.serialisers.vertx.VertxJsonObjectBasicMessageBodyWriter",
            "io.quarkus.resteasy.reactive.jackson.runtime.serialisers.JacksonBasicMessageBodyReader",
            "io.quarkus.resteasy.reactive.jackson.runtime.serialisers.vertx.VertxJsonArrayBasicMessageBodyReader",
            "io.quarkus.resteasy.reactive.jackson.runtime.serialisers.vertx.VertxJsonObjectBasicMessageBodyReader",
            "org.kie.kogito.index.vertx.ReactiveGraphqlRouterProducer");

    /** Whole jars whose beans and qualifiers Quarkus indexes, each named by one of its classes. */
    static final List<String> BEAN_JARS = List.of("io.smallrye.health.SmallRyeHealthReporter",
            "org.eclipse.microprofile.health.HealthCheck", "org.eclipse.microprofile.metrics.MetricRegistry",
            "org.eclipse.microprofile.config.inject.ConfigProperty");

    /** The singletons that the recorders make, under their names in ArcRecorder.supplierMap. */
    static final List<String> RUNTIME_BEANS = List.of("io.vertx.core.Vertx", "io.vertx.ext.web.Router",
            "io.vertx.mutiny.ext.web.Router", "io.quarkus.oidc.runtime.TenantConfigBean",
            "io.quarkus.oidc.runtime.DefaultTokenIntrospectionUserInfoCache",
            "io.quarkus.qute.runtime.QuteRecorder$QuteContext");

    static final DotName STARTUP = DotName.createSimple("io.quarkus.runtime.Startup");

    private final ClassLoader loader = BuildTimeGenerator.class.getClassLoader();
    /**
     * One indexer per generator. Every index call adds to it, and main calls complete once at the
     * end.
     */
    private final Indexer indexer = new Indexer();
    /**
     * Names already visited by any index call on this generator, including those whose class file
     * was not found, so each name is read at most once.
     */
    private final Set<String> indexed = new HashSet<>();

    public static void main(String[] args) throws Exception {
        // args[0] is the classes folder; running with no argument fails here with
        // ArrayIndexOutOfBoundsException.
        Path output = Paths.get(args[0]);
        BuildTimeGenerator generator = new BuildTimeGenerator();
        for (String jar : BEAN_JARS) {
            // Class.forName with one argument also runs the class's static init. The class serves
            // only to locate its jar.
            generator.indexJar(Class.forName(jar));
        }
        // The listed classes, the runtime singleton types and the config root types all go into
        // the one index that BeanProcessor sees.
        generator.index(BEAN_CLASSES);
        generator.index(RUNTIME_BEANS);
        List<String> configRoots = new ArrayList<>();
        configRoots().forEach(field -> configRoots.add(field.getType().getName()));
        generator.index(configRoots);
        // The same index serves as both the bean archive index and the application index.
        Index beans = generator.indexer.complete();

        BeanProcessor.builder().setBeanArchiveIndex(beans).setApplicationIndex(beans)
                .setOutput(resource -> write(resource, output))
                // As the extensions register them, listed classes that declare no scope are singletons.
                .addAnnotationTransformer(context -> {
                    // Only classes named in BEAN_CLASSES that carry no built-in scope are changed.
                    // For example, a listed class already annotated @ApplicationScoped keeps that
                    // scope.
                    if (context.isClass() && BEAN_CLASSES.contains(context.getTarget().asClass().name().toString())
                            && !BuiltinScope.isIn(context.getAnnotations())) {
                        context.transform().add(Singleton.class).done();
                    }
                })
                .addBeanRegistrar(BuildTimeGenerator::registerSyntheticBeans)
                .addObserverRegistrar(context -> startupObservers(beans, context))
                .build().process();

        // A fresh generator has its own indexer and visited set, so this index holds only the Qute
        // extension classes and what they reach, not the beans indexed above.
        BuildTimeGenerator extensions = new BuildTimeGenerator();
        extensions.index(List.of("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions",
                "io.quarkus.qute.runtime.extensions.MapTemplateExtensions",
                "io.quarkus.qute.runtime.extensions.NumberTemplateExtensions",
                "io.quarkus.qute.runtime.extensions.StringTemplateExtensions",
                "io.quarkus.qute.runtime.extensions.TimeTemplateExtensions",
                "io.quarkus.qute.runtime.extensions.ConfigTemplateExtensions"));
        generateValueResolvers(extensions.indexer.complete(), output);
    }

    private static void write(ResourceOutput.Resource resource, Path output) throws IOException {
        // Service provider files go under META-INF/services and class files under the folder root.
        // Resources of any other type are not written.
        if (resource.getType() == ResourceOutput.Resource.Type.SERVICE_PROVIDER) {
            resource.writeTo(output.resolve("META-INF/services").toFile());
        } else if (resource.getType() == ResourceOutput.Resource.Type.JAVA_CLASS) {
            resource.writeTo(output.toFile());
        }
    }

    private static void registerSyntheticBeans(BeanRegistrar.RegistrationContext context) {
        for (String name : RUNTIME_BEANS) {
            // Each name gets a singleton whose generated creator calls
            // ArcRecorder.supplierMap.get(name).get(). The lookup happens at bean creation, so
            // ApplicationImpl must fill the map first. Because the scope is singleton, each
            // supplier is called once per container.
            configure(context, name).scope(Singleton.class).creator(m -> {
                ResultHandle map = m.readStaticField(FieldDescriptor.of(ArcRecorder.class, "supplierMap", Map.class));
                ResultHandle supplier = m.invokeInterfaceMethod(
                        MethodDescriptor.ofMethod(Map.class, "get", Object.class, Object.class), map, m.load(name));
                m.returnValue(m.invokeInterfaceMethod(MethodDescriptor.ofMethod(Supplier.class, "get", Object.class),
                        supplier));
            }).done();
        }
        // Config roots become dependent beans whose creator returns the static Config field.
        // Reading that field at runtime runs Config's static init if it has not run yet, and every
        // injection gets the same final field value.
        for (Field field : configRoots()) {
            configure(context, field.getType().getName()).scope(Dependent.class)
                    .creator(m -> m.returnValue(m.readStaticField(FieldDescriptor.of(field)))).done();
        }
    }

    /** The fields of the generated Config class that hold config roots, read without running its static init. */
    private static List<Field> configRoots() {
        List<Field> roots = new ArrayList<>();
        // getFields lists only public fields. Loading without init keeps Config's static init,
        // which builds the SmallRyeConfig and reads every root, from running at build time.
        for (Field field : load("io.quarkus.runtime.generated.Config").getFields()) {
            // CONFIG, and any field whose type lacks @ConfigRoot, is left out.
            if (Modifier.isStatic(field.getModifiers()) && field.getType().isAnnotationPresent(ConfigRoot.class)) {
                roots.add(field);
            }
        }
        return roots;
    }

    /** The named class, loaded without running its static init. */
    private static Class<?> load(String name) {
        try {
            // Passes false for initialize and uses this class's loader. A missing class becomes an
            // IllegalStateException.
            return Class.forName(name, false, BuildTimeGenerator.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A synthetic bean of the named class, with the class and all its interfaces as bean types. */
    private static BeanConfigurator<Object> configure(BeanRegistrar.RegistrationContext context, String name) {
        BeanConfigurator<Object> bean = context.configure(DotName.createSimple(name));
        Class<?> type = load(name);
        bean.addType(type);
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Arrays.stream(c.getInterfaces()).forEach(bean::addType);
        }
        // Marked unremovable so ArC keeps the bean even when no injection point in the index
        // refers to it.
        return bean.unremovable();
    }

    /** Beans marked {@code @Startup} are created when the StartupEvent is fired, as Quarkus does. */
    private static void startupObservers(Index beans, ObserverRegistrar.RegistrationContext context) {
        for (AnnotationInstance startup : beans.getAnnotations(STARTUP)) {
            // Only class-level @Startup is handled; on a method or field the annotation is
            // skipped.
            if (startup.target().kind() == AnnotationTarget.Kind.CLASS) {
                String bean = startup.target().asClass().name().toString();
                // The generated observer calls Arc.container().instance(beanClass) with no
                // qualifiers, then get on the handle. This forces the bean to be created when
                // StartupEvent fires; the instance is discarded and the method returns null as
                // void.
                context.configure().beanClass(DotName.createSimple(bean)).observedType(StartupEvent.class).notify(m -> {
                    ResultHandle container = m.invokeStaticMethod(
                            MethodDescriptor.ofMethod(Arc.class, "container", ArcContainer.class));
                    ResultHandle handle = m.invokeInterfaceMethod(MethodDescriptor.ofMethod(ArcContainer.class, "instance",
                            InstanceHandle.class, Class.class, Annotation[].class), container, m.loadClass(bean),
                            m.newArray(Annotation.class, 0));
                    m.invokeInterfaceMethod(MethodDescriptor.ofMethod(InstanceHandle.class, "get", Object.class), handle);
                    m.returnValue(null);
                }).done();
            }
        }
    }

    /** As Quarkus's Qute build: a resolver per extension method, one per namespace and priority of a class. */
    private static void generateValueResolvers(Index index, Path output) {
        // Every class the generator emits is written as its name plus .class under the output
        // folder, with missing folders created. An IOException is rethrown unchecked and stops
        // generation.
        ExtensionMethodGenerator generator = new ExtensionMethodGenerator(index, (name, data) -> {
            try {
                Path file = output.resolve(name + ".class");
                Files.createDirectories(file.getParent());
                Files.write(file, data);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // Namespaced methods are grouped first by declaring class, a space and the namespace, then
        // by priority. The TreeMaps make emission follow sorted keys and sorted priorities.
        Map<String, Map<Integer, List<Object[]>>> namespaces = new TreeMap<>();
        for (AnnotationInstance extension : index.getAnnotations(ExtensionMethodGenerator.TEMPLATE_EXTENSION)) {
            List<MethodInfo> methods = new ArrayList<>();
            // A method annotated directly is taken as it is. On an annotated class, the filter
            // keeps static, non-private, non-void methods that lack their own @TemplateExtension
            // (those arrive as method targets) and lack the tested flag bit. Without a namespace,
            // a method must also take at least one parameter.
            if (extension.target().kind() == AnnotationTarget.Kind.METHOD) {
                methods.add(extension.target().asMethod());
            } else if (extension.target().kind() == AnnotationTarget.Kind.CLASS) {
                for (MethodInfo method : extension.target().asClass().methods()) {
                    if (Modifier.isStatic(method.flags()) && !Modifier.isPrivate(method.flags())
                            && (method.flags() & 0x1000) == 0 && method.returnType().kind() != org.jboss.jandex.Type.Kind.VOID
                            && method.annotation(ExtensionMethodGenerator.TEMPLATE_EXTENSION) == null
                            && (!namespace(extension).isEmpty() || !method.parameters().isEmpty())) {
                        methods.add(method);
                    }
                }
            }
            String matchName = value(extension, "matchName", null);
            String matchRegex = value(extension, "matchRegex", null);
            // An int member's asString gives its decimal text, which parseInt reads back. When
            // priority is unset, DEFAULT_PRIORITY applies.
            int priority = Integer.parseInt(value(extension, "priority", String.valueOf(TemplateExtension.DEFAULT_PRIORITY)));
            for (MethodInfo method : methods) {
                // When matchName is set, it replaces the method name for every method the
                // annotation covers.
                String name = matchName == null ? method.name() : matchName;
                if (namespace(extension).isEmpty()) {
                    // Without a namespace, each method gets its own resolver straight away.
                    generator.generate(method, name, matchRegex, priority);
                } else {
                    // For example, methods a and b of class X under namespace n at priority 5 both
                    // land in namespaces["X n"][5], and later share one resolver.
                    namespaces.computeIfAbsent(method.declaringClass().name() + " " + namespace(extension), k -> new TreeMap<>())
                            .computeIfAbsent(priority, k -> new ArrayList<>()).add(new Object[] { method, name, matchRegex });
                }
            }
        }
        namespaces.forEach((key, priorities) -> priorities.forEach((priority, methods) -> {
            // Each list has at least one entry, since a list is created only by the add that
            // follows it. Its first method gives the declaring class.
            MethodInfo first = (MethodInfo) methods.get(0)[0];
            // The namespace is the text after the first space; class names hold no spaces, so the
            // namespace survives intact. The two resources close in reverse order: resolve first,
            // then creator.
            try (ExtensionMethodGenerator.NamespaceResolverCreator creator = generator
                    .createNamespaceResolver(first.declaringClass(), key.substring(key.indexOf(' ') + 1), priority);
                    ExtensionMethodGenerator.NamespaceResolverCreator.ResolveCreator resolve = creator.implementResolve()) {
                for (Object[] method : methods) {
                    resolve.addMethod((MethodInfo) method[0], (String) method[1], (String) method[2]);
                }
            }
        }));
    }

    private static String namespace(AnnotationInstance extension) {
        return value(extension, "namespace", "");
    }

    private static String value(AnnotationInstance annotation, String name, String defaultValue) {
        AnnotationValue value = annotation.value(name);
        // Jandex records only the values written on an annotation, so an unset member yields null
        // and the given default applies. namespace() thus treats an unset namespace as empty,
        // which generateValueResolvers reads as none.
        return value == null ? defaultValue : value.asString();
    }

    private static void addTypes(org.jboss.jandex.Type type, Deque<String> queue) {
        // Adds the raw name, then recurses into type arguments: Map<String, List<Foo>> adds Map,
        // String, List and Foo. Names with no class file, such as primitives, are skipped later by
        // index.
        queue.add(type.name().toString());
        if (type.kind() == org.jboss.jandex.Type.Kind.PARAMETERIZED_TYPE) {
            type.asParameterizedType().arguments().forEach(argument -> addTypes(argument, queue));
        }
    }

    private void indexJar(Class<?> member) throws IOException, java.net.URISyntaxException {
        // The jar is found from the member class's code source. A class loaded from a folder
        // rather than a jar fails here with an IOException.
        try (JarFile jar = new JarFile(new File(member.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
            List<String> names = new ArrayList<>();
            // An entry name such as a/b/C.class becomes a.b.C: slashes turn into dots and the last
            // six characters, .class, are cut. module-info entries are left out.
            jar.stream().filter(e -> e.getName().endsWith(".class") && !e.getName().contains("module-info"))
                    .forEach(e -> names.add(e.getName().replace('/', '.').substring(0, e.getName().length() - 6)));
            // All of the jar's classes count as named, so their field and method types are
            // followed too.
            index(names);
        }
    }

    /**
     * Indexes the classes and, as far as the class path holds them, their supertypes and annotations, and the types
     * that the named classes' fields and methods produce.
     */
    private void index(List<String> names) throws IOException {
        // Breadth-first walk. Every reached class adds its superclass, interfaces and annotations,
        // transitively. Field and method types are added only from the classes named in this call.
        Set<String> named = new HashSet<>(names);
        Deque<String> queue = new ArrayDeque<>(names);
        while (!queue.isEmpty()) {
            String name = queue.pop();
            // The visited set is shared across calls, so a name reached earlier is not read again,
            // even when this call names it.
            if (!indexed.add(name)) {
                continue;
            }
            // Class files come from this class's loader. A name with no class file on the class
            // path is skipped without error.
            try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in != null) {
                    ClassInfo info = indexer.index(in);
                    if (info.superName() != null) {
                        queue.add(info.superName().toString());
                    }
                    info.interfaceNames().forEach(i -> queue.add(i.toString()));
                    info.annotations().keySet().forEach(a -> queue.add(a.toString()));
                    if (named.contains(name)) {
                        info.methods().forEach(m -> addTypes(m.returnType(), queue));
                        info.fields().forEach(f -> addTypes(f.type(), queue));
                    }
                }
            }
        }
    }
}
