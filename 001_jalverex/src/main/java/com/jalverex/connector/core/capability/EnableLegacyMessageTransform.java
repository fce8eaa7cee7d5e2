package com.jalverex.connector.core.capability;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Switches the {@link LegacyMessageTransform} on in the workflow of the annotated application.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(LegacyMessageTransform.class)
public @interface EnableLegacyMessageTransform {
}
