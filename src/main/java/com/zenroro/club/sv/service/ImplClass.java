package com.zenroro.club.sv.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the implementation class that {@link ServiceLocator} instantiates for the annotated type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ImplClass {
    /**
     * Fully qualified class name; it needs an accessible no-argument constructor.
     */
    String value();
}
