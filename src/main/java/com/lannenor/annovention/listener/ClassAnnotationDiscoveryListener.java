package com.lannenor.annovention.listener;

/**
 * The listener interface for receiving classAnnotationDiscovery events.
 */
public interface ClassAnnotationDiscoveryListener extends AnnotationDiscoveryListener {

    /**
     * Discovered.
     *
     * @param clazz the class name
     * @param annotation the annotation
     */
    public void discovered(String clazz, String annotation);

}
