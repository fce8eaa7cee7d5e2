/*
 * Builds one JSON document that maps the simple name of each annotated root type found under a
 * package to its generated schema. The generator is configured once, a classpath scan finds the
 * annotated types, and each schema gets the root's repeatability added. Property titles,
 * descriptions and required flags come from the Swagger annotations, and property order comes from
 * Jackson's property-order annotation. Three extra keywords come from SolacePropertySchema.
 */
package com.jalverex.connector.core.jsonschema;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.imifou.jsonschema.module.addon.AddonModule;
import com.github.victools.jsonschema.generator.Option;
import com.github.victools.jsonschema.generator.OptionPreset;
import com.github.victools.jsonschema.generator.SchemaGenerator;
import com.github.victools.jsonschema.generator.SchemaGeneratorConfigBuilder;
import com.github.victools.jsonschema.generator.SchemaVersion;
import com.github.victools.jsonschema.module.jackson.JacksonModule;
import com.github.victools.jsonschema.module.jackson.JacksonOption;
import com.github.victools.jsonschema.module.swagger2.Swagger2Module;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * Prints the JSON schema of each {@link RootConfigSchema} interface of the package given as argument.
 */
public final class ConfigSchemaGenerator {
    private ConfigSchemaGenerator() {
    }

    /**
     * args[0] is the package to scan. With no argument, the array access throws.
     */
    public static void main(String[] args) {
        System.out.println(generate(args[0]).toPrettyString());
    }

    public static ObjectNode generate(String schemaPackage) {
        // The argument-free method options let interface getters such as getHost appear as
        // properties such as host. Map values become additionalProperties.
        SchemaGeneratorConfigBuilder config = new SchemaGeneratorConfigBuilder(SchemaVersion.DRAFT_2020_12, OptionPreset.PLAIN_JSON)
                .with(new Swagger2Module()).with(new JacksonModule(JacksonOption.RESPECT_JSONPROPERTY_ORDER)).with(new AddonModule())
                .with(Option.NONSTATIC_NONVOID_NONGETTER_METHODS, Option.FIELDS_DERIVED_FROM_ARGUMENTFREE_METHODS, Option.MAP_VALUES_AS_ADDITIONAL_PROPERTIES);
        // The schema interfaces' getters are the properties; those of Java's own types are not
        config.forMethods().withIgnoreCheck(method -> method.getDeclaringType().getErasedType().getName().startsWith("java."));
        config.forMethods().withInstanceAttributeOverride((property, method, context) -> {
            SolacePropertySchema annotation = method.getAnnotation(SolacePropertySchema.class);
            // Fake container-item scopes are skipped, so a list property carries the keywords
            // once, on itself, and not again on its item schema. Example: getClientPassword adds
            // configurationProperty solace.java.clientPassword, sensitivity SECRET and visibility
            // VISIBLE.
            if(annotation != null && !method.isFakeContainerItemScope()) {
                property.put("configurationProperty", annotation.configurationProperty());
                property.put("sensitivity", annotation.sensitivity().name());
                property.put("visibility", annotation.visibility().name());
            }
        });
        SchemaGenerator generator = new SchemaGenerator(config.build());
        // The scanner starts without default filters, and its candidate check accepts any
        // independent type. This lets it find interfaces, which the default check rejects.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition definition) {
                return definition.getMetadata().isIndependent();
            }
        };
        scanner.addIncludeFilter(new AnnotationTypeFilter(RootConfigSchema.class));
        ObjectNode document = JsonNodeFactory.instance.objectNode();
        for(BeanDefinition definition : scanner.findCandidateComponents(schemaPackage)) {
            // A null class loader makes the lookup use the default class loader.
            Class<?> root = ClassUtils.resolveClassName(definition.getBeanClassName(), null);
            ObjectNode schema = generator.generateSchema(root);
            schema.put("repeatability", root.getAnnotation(RootConfigSchema.class).repeatability().name());
            // Entries are keyed by simple name, so two roots with the same simple name in
            // different subpackages leave only the last one found.
            document.set(root.getSimpleName(), schema);
        }
        return document;
    }
}
