package com.lannenor.annovention.listener;

/**
 * The listener interface for receiving annotationDiscovery events.
 */
public interface AnnotationDiscoveryListener
{
	/**
	 * Supported annotations.
	 *
	 * @return the string[]
	 */
	public String[] supportedAnnotations();
}
