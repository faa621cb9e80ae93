package com.lannenor.annovention.listener;

/**
 * The listener interface for receiving methodAnnotationDiscovery events.
 */
public interface MethodAnnotationDiscoveryListener extends AnnotationDiscoveryListener {

    /**
     * Discovered.
     *
     * @param clazz the class name
     * @param method the method name
     * @param annotation the annotation
     */
    public void discovered(String clazz, String method, String annotation);
}
