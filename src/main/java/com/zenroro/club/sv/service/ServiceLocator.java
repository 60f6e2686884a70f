/*
 * Resolves a service type to a single lazily created implementation. The implementation is cached
 * in a static map keyed by the type's class name. Its class comes from the type's @ImplClass
 * annotation and is created by reflection through a no-argument constructor. Later calls return
 * the cached instance. Failures return null and are not cached.
 */
package com.zenroro.club.sv.service;

import java.util.HashMap;

public class ServiceLocator {

    private static HashMap<String, Object> instances = new HashMap<>();

    // Returns the cached implementation of the service, creating it from @ImplClass on first use.
    public static <T> T locate(Class<T> service) {
        String name = service.getName();
        Object strategy = instances.get(name);
        if(strategy != null) {
            // This cast is unchecked. If the instance does not implement the service, the
            // ClassCastException happens at the caller's assignment.
            return (T) strategy;
        }
        ImplClass implClass = service.getAnnotation(ImplClass.class);
        if(implClass != null) {
            String clazzName = implClass.value();
            try {
                // If the class is missing, has no accessible no-arg constructor or throws while
                // being built, the error is printed and null is returned. Nothing is cached, so
                // the next call retries.
                Object strategyImpl = Class.forName(clazzName).newInstance();
                instances.put(name, strategyImpl);
                return (T) strategyImpl;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // Types without @ImplClass always resolve to null.
            return null;
        }
    }
}
