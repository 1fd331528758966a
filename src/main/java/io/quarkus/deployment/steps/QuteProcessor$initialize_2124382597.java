/*
 * Startup task that builds the inputs for QuteRecorder.createContext and stores the returned value
 * under context key proxykey110. Four collections are passed: twenty value resolver class names,
 * one template path, an empty list of tags, and a map from one template name to its list of
 * variant paths. Each collection is built in one slot of the objects array. It is read back
 * through a second slot that holds the same reference, so the lists passed are exactly the ones
 * filled here.
 */
package io.quarkus.deployment.steps;

import io.quarkus.qute.runtime.QuteRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuteProcessor$initialize_2124382597 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("QuteProcessor.initialize");
        // Twelve slots cover indexes 0 to 11, and slot 1 is never written.
        deploy_0(context, new Object[12]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new QuteRecorder();
        // The capacity of 20 matches the twenty class names added below, so the list never has to
        // grow.
        objects[2] = new ArrayList<>(20);
        List resolverClasses = (List) objects[2];
        // Entries are fully qualified class names given as strings. The order they are added in is
        // the order the list hands to createContext.
        resolverClasses.add("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions_Extension_ValueResolver_takeLast_61a55da54cd4263e9dff1c28f2ed031026e30ccf");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.NumberTemplateExtensions_Extension_ValueResolver_mod_bd066910099671b808afec3771a44518fddd2bc9");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions_Extension_ValueResolver_getByIndex_657afe9a25009c92a9bdafe71a002284cc5c15d2");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.TimeTemplateExtensions_Namespace_Extension_ValueResolver_714eea0f4c980736bde0065fe73f573487f08e3a_5");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions_Extension_ValueResolver_get_61a55da54cd4263e9dff1c28f2ed031026e30ccf");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.MapTemplateExtensions_Extension_ValueResolver_containsKey_c312eb3fc6948f9b67e43528a7682ca853ccafa2");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions_Extension_ValueResolver_take_61a55da54cd4263e9dff1c28f2ed031026e30ccf");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.ConfigTemplateExtensions_Namespace_Extension_ValueResolver_dfba7aade0868074c2861c98e2a9a92f3178a51b_6");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.ConfigTemplateExtensions_Namespace_Extension_ValueResolver_dfba7aade0868074c2861c98e2a9a92f3178a51b_7");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.StringTemplateExtensions_Namespace_Extension_ValueResolver_3442496b96dd01591a8cd44b1eec1368ab728aba_2");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.MapTemplateExtensions_Extension_ValueResolver_map_2916869ff3e33525b6b33460e43bcf5d56e2e69c");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.TimeTemplateExtensions_Extension_ValueResolver_format_20fff29d757fefef0946b2d3432680c31e8cb1e1");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions_Extension_ValueResolver_reversed_c79dcd7e0c0c2e87acbcdb6425088ca1593854ca");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.ConfigTemplateExtensions_Namespace_Extension_ValueResolver_dfba7aade0868074c2861c98e2a9a92f3178a51b_5");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.StringTemplateExtensions_Extension_ValueResolver_fmtInstance_0e0c8527d491c736ae8021d28078331a20315a36");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.StringTemplateExtensions_Extension_ValueResolver_fmtInstance_6f657fb2a556a9885d398f282d9ed1dab1b37921");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.TimeTemplateExtensions_Extension_ValueResolver_format_751439945e2ab1b1668ce644124b107cc3b9867b");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.TimeTemplateExtensions_Extension_ValueResolver_format_9d2fa65ff1dc33288b60815fc775a809a8f911d2");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.StringTemplateExtensions_Namespace_Extension_ValueResolver_3442496b96dd01591a8cd44b1eec1368ab728aba_3");
        resolverClasses.add("io.quarkus.qute.runtime.extensions.MapTemplateExtensions_Extension_ValueResolver_get_bc0571c57a00283edd7750dce31b35b7894dab35");
        objects[3] = resolverClasses;
        // Capacity 1 fits the single template path added next.
        objects[4] = new ArrayList<>(1);
        List templatePaths = (List) objects[4];
        templatePaths.add("kogito-cache-default.xml");
        objects[5] = templatePaths;
        // This list stays empty because no tag is ever added, and slot 7 refers to the same empty
        // list.
        objects[6] = new ArrayList<>();
        objects[7] = objects[6];
        // The map is created before its value list, but it is filled only after that list has its
        // single entry.
        objects[10] = new HashMap<>();
        objects[8] = new ArrayList<>();
        ArrayList variantPaths = (ArrayList) objects[8];
        // The variant list repeats the same path that was added to the template list.
        variantPaths.add("kogito-cache-default.xml");
        objects[9] = variantPaths;
        HashMap variants = (HashMap) objects[10];
        // The key is the template path without its .xml extension, and the value is the
        // one-element list that holds the full path.
        variants.put("kogito-cache-default", objects[9]);
        objects[11] = variants;
        List resolvers = (List) objects[3];
        List templates = (List) objects[5];
        List tags = (List) objects[7];
        Map variantMap = (Map) objects[11];
        // All four arguments are read back from the second slot of each pair, so they are the same
        // objects built above.
        context.putValue("proxykey110", ((QuteRecorder) objects[0]).createContext(resolvers, templates, tags, variantMap));
    }
}
