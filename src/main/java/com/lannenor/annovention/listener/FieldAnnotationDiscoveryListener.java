package com.lannenor.annovention.listener;

/**
 * The listener interface for receiving fieldAnnotationDiscovery events.
 */

public interface FieldAnnotationDiscoveryListener extends AnnotationDiscoveryListener {

    /**
     * Discovered.
     *
     * @param clazz the class name
     * @param field the field name
     * @param annotation the annotation
     */
    public void discovered(String clazz, String field, String annotation);
}
