/*
 * Builds each config root eagerly at class init, by reflection. root derives the property prefix
 * from @ConfigRoot, group instantiates the class and fills each non-static, non-final field, and
 * value dispatches on the field's generic type. That type may be a nested group, a map gathered
 * from property names, an optional, a collection or a single converted value. All reads go to
 * CONFIG, so it must be built and registered before any root field initializes. An unset item with
 * no default keeps its constructor-set value, except that lists become empty.
 */
package io.quarkus.runtime.generated;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.annotations.ConfigGroup;
import io.quarkus.runtime.annotations.ConfigItem;
import io.quarkus.runtime.annotations.ConfigRoot;
import io.quarkus.runtime.annotations.ConvertWith;
import io.quarkus.runtime.configuration.ConfigUtils;
import io.quarkus.runtime.configuration.HyphenateEnumConverter;
import io.quarkus.runtime.configuration.QuarkusConfigFactory;
import io.quarkus.runtime.util.StringUtil;
import io.quarkus.vertx.http.runtime.HttpHostConfigSource;
import io.smallrye.config.Converters;
import io.smallrye.config.SmallRyeConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.microprofile.config.spi.Converter;

/**
 * The config holder that a Quarkus build generates: each config root that the startup tasks and the beans read, as a
 * static field, filled from its items' defaults, application.properties, system properties and the environment.
 */
public final class Config {

    /**
     * Declared, along with the static block, ahead of every root field. Java runs static
     * initializers in text order, so a root field moved above them would read a null CONFIG.
     */
    public static final SmallRyeConfig CONFIG = ConfigUtils.configBuilder(true, LaunchMode.NORMAL)
            .withSources(new HttpHostConfigSource(Integer.MIN_VALUE + 100)).build();

    static {
        QuarkusConfigFactory.setConfig(CONFIG);
    }

    public static final io.quarkus.vertx.http.runtime.HttpBuildTimeConfig HttpBuildTimeConfig = root(io.quarkus.vertx.http.runtime.HttpBuildTimeConfig.class);
    public static final io.quarkus.vertx.http.runtime.HttpConfiguration HttpConfiguration_2 = root(io.quarkus.vertx.http.runtime.HttpConfiguration.class);
    public static final io.quarkus.runtime.LiveReloadConfig LiveReloadConfig_2 = root(io.quarkus.runtime.LiveReloadConfig.class);
    public static final io.quarkus.runtime.shutdown.ShutdownConfig ShutdownConfig = root(io.quarkus.runtime.shutdown.ShutdownConfig.class);
    public static final io.quarkus.runtime.TlsConfig TlsConfig = root(io.quarkus.runtime.TlsConfig.class);
    public static final io.quarkus.oidc.runtime.OidcConfig OidcConfig = root(io.quarkus.oidc.runtime.OidcConfig.class);
    public static final io.quarkus.runtime.ThreadPoolConfig ThreadPoolConfig = root(io.quarkus.runtime.ThreadPoolConfig.class);
    public static final io.quarkus.vertx.core.runtime.config.VertxConfiguration VertxConfiguration = root(io.quarkus.vertx.core.runtime.config.VertxConfiguration.class);

    public static final io.quarkus.runtime.logging.LogConfig LogConfig = root(io.quarkus.runtime.logging.LogConfig.class);
    public static final io.quarkus.runtime.logging.LogBuildTimeConfig LogBuildTimeConfig = root(io.quarkus.runtime.logging.LogBuildTimeConfig.class);
    public static final io.quarkus.runtime.console.ConsoleRuntimeConfig ConsoleRuntimeConfig = root(io.quarkus.runtime.console.ConsoleRuntimeConfig.class);
    public static final io.quarkus.qute.runtime.QuteConfig QuteConfig = root(io.quarkus.qute.runtime.QuteConfig.class);
    public static final io.quarkus.qute.runtime.QuteRuntimeConfig QuteRuntimeConfig = root(io.quarkus.qute.runtime.QuteRuntimeConfig.class);
    public static final io.quarkus.jackson.runtime.JacksonBuildTimeConfig JacksonBuildTimeConfig = root(io.quarkus.jackson.runtime.JacksonBuildTimeConfig.class);

    private Config() {
    }

    static <T> T root(Class<T> type) {
        ConfigRoot root = type.getAnnotation(ConfigRoot.class);
        // Each type passed in must carry @ConfigRoot, or root is null and static init fails. For
        // example, with the name left hyphenated, ThreadPoolConfig splits into thread, pool and
        // config; the config suffix is dropped, giving thread-pool, and with a prefix of quarkus
        // the key becomes quarkus.thread-pool.
        String name = root.name();
        if (name.equals(ConfigItem.HYPHENATED_ELEMENT_NAME)) {
            name = StringUtil.join("-", StringUtil.withoutSuffix(
                    StringUtil.lowerCase(StringUtil.camelHumpsIterator(type.getSimpleName())), "config", "configuration"));
        }
        return type.cast(group(type, name.equals(ConfigItem.PARENT) ? root.prefix() : root.prefix() + "." + name));
    }

    private static Object group(Class<?> type, String prefix) {
        try {
            // The no-argument constructor may be private; setAccessible lets it run.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object group = constructor.newInstance();
            for (Field field : fields(type)) {
                ConfigItem item = field.getAnnotation(ConfigItem.class);
                String name = name(field);
                // An item named PARENT reads its value at the group's own prefix rather than at a
                // child key.
                String key = name.equals(ConfigItem.PARENT) ? prefix : prefix + "." + name;
                // A map under its parent's own name takes only the keys that name no other item of the group.
                Set<String> taken = key.equals(prefix) ? itemNames(type) : Collections.emptySet();
                // Items without @ConfigItem have no default.
                Object value = value(field.getGenericType(), key, item == null ? ConfigItem.NO_DEFAULT : item.defaultValue(),
                        field.getAnnotation(ConvertWith.class), taken);
                // A null result leaves whatever value the constructor gave the field.
                if (value != null) {
                    field.setAccessible(true);
                    field.set(group, value);
                }
            }
            return group;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read the config group " + type.getName() + " at " + prefix, e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class up to Object, so subclass fields come first. Static, final and
        // synthetic fields are not config items.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isSynthetic() && (field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Set<String> itemNames(Class<?> type) {
        Set<String> names = new HashSet<>();
        for (Field field : fields(type)) {
            // PARENT items whose type is a group contribute that group's item names, recursively.
            // Other PARENT items, such as maps, add none. For example, a group with an item level
            // and a PARENT map yields {level}, so the map never reads level as one of its keys.
            if (!name(field).equals(ConfigItem.PARENT)) {
                names.add(name(field));
            } else if (field.getType().isAnnotationPresent(ConfigGroup.class)) {
                names.addAll(itemNames(field.getType()));
            }
        }
        return names;
    }

    /** The item's own part of its property name, or ConfigItem.PARENT where it has none. */
    private static String name(Field field) {
        ConfigItem item = field.getAnnotation(ConfigItem.class);
        String name = item == null ? ConfigItem.HYPHENATED_ELEMENT_NAME : item.name();
        // A field maxThreads with no @ConfigItem, or with the hyphenated name, becomes
        // max-threads. ELEMENT_NAME keeps maxThreads, and any other name is used as written.
        return name.equals(ConfigItem.HYPHENATED_ELEMENT_NAME) ? StringUtil.hyphenate(field.getName())
                : name.equals(ConfigItem.ELEMENT_NAME) ? field.getName() : name;
    }

    private static Object value(Type type, String key, String defaultValue, ConvertWith convertWith, Set<String> taken) {
        Class<?> raw = raw(type);
        // A group type reads as a nested group under the same key.
        if (raw.isAnnotationPresent(ConfigGroup.class)) {
            return group(raw, key);
        }
        if (raw == Map.class) {
            Type valueType = argument(type, 1);
            // A leaf map takes only properties exactly one segment below its key; a map of groups
            // or of maps takes only deeper ones.
            boolean leaf = !(raw(valueType).isAnnotationPresent(ConfigGroup.class) || raw(valueType) == Map.class);
            Map<String, Object> map = new TreeMap<>();
            // For a leaf Map<String, String> at a.b, property a.b.x gives entry x read from a.b.x,
            // while a.b.x.y is ignored. For a map of groups, a.b.x.y gives one entry x, a group
            // read at a.b.x, built once even when several properties share x. Keys in taken are
            // skipped. With no matching property, the map is empty.
            for (String name : CONFIG.getPropertyNames()) {
                if (name.startsWith(key + ".")) {
                    String rest = name.substring(key.length() + 1);
                    String mapKey = rest.contains(".") ? rest.substring(0, rest.indexOf('.')) : rest;
                    if ((leaf == mapKey.equals(rest)) && !taken.contains(mapKey) && !map.containsKey(mapKey)) {
                        map.put(mapKey, value(valueType, key + "." + mapKey, ConfigItem.NO_DEFAULT, convertWith,
                                Collections.emptySet()));
                    }
                }
            }
            return map;
        }
        // An empty value counts as unset, so the default applies; with NO_DEFAULT the text stays
        // null.
        String text = CONFIG.getConfigValue(key).getValue();
        if (text == null || text.isEmpty()) {
            text = defaultValue.equals(ConfigItem.NO_DEFAULT) ? null : defaultValue;
        }
        // Optional and OptionalInt are never null: unset gives empty. OptionalInt trims the text
        // and fails with NumberFormatException on non-numeric text.
        if (raw == Optional.class) {
            return text == null ? Optional.empty() : Optional.of(convert(argument(type, 0), text, convertWith));
        }
        if (raw == OptionalInt.class) {
            return text == null ? OptionalInt.empty() : OptionalInt.of(Integer.parseInt(text.trim()));
        }
        // An unset list becomes an empty ArrayList; every other unset type, Set included, returns
        // null.
        if (text == null) {
            return raw == List.class ? new ArrayList<>() : null;
        }
        return convert(type, text, convertWith);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Object convert(Type type, String text, ConvertWith convertWith) {
        Class<?> raw = raw(type);
        // List and Set split the text with SmallRye's collection converter, converting each
        // element with the element type's converter.
        if (raw == List.class || raw == Set.class) {
            Converter element = converter(raw(argument(type, 0)), convertWith);
            return Converters.newCollectionConverter(element, raw == List.class ? ArrayList::new : HashSet::new).convert(text);
        }
        return converter(raw, convertWith).convert(text);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Converter<?> converter(Class<?> type, ConvertWith convertWith) {
        try {
            if (convertWith != null) {
                // A @ConvertWith class takes precedence and is instantiated through its
                // no-argument constructor on each call.
                return convertWith.value().getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (type.isEnum()) {
            // Enums use the hyphenating converter rather than a registered one.
            return new HyphenateEnumConverter(type);
        }
        // Any other type needs a converter registered with CONFIG; requireConverter fails when
        // there is none.
        return CONFIG.requireConverter(type);
    }

    private static Class<?> raw(Type type) {
        // Accepts only classes and parameterized types; a wildcard or type variable fails the
        // cast.
        return (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    }

    private static Type argument(Type type, int index) {
        // The type must be parameterized; a raw Map, List or Optional fails the cast.
        return ((ParameterizedType) type).getActualTypeArguments()[index];
    }
}
