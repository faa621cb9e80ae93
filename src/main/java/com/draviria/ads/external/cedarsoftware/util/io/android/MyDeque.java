/*
 * Declares a minimal deque contract; MyLinkedList implements it and makes push append at the tail.
 */
package com.draviria.ads.external.cedarsoftware.util.io.android;

public interface MyDeque<E>{
	
	public void addFirst(E e);
	
	public E removeFirst();
	
	public E removeLast();
	
	public void clear();
	
	public boolean isEmpty();
	
	public int size();
	
	public void push(E e);

}
