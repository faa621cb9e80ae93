package com.draviria.ads.external.cedarsoftware.util.io.android;

import java.util.LinkedList;

/*
 * Same functionality as linked list in java.util.*, just implemented MyDeque interface
 */


public class MyLinkedList<E> extends LinkedList<E> implements MyDeque<E>{
	
	public void push(E e){
		// Appends at the tail, unlike LinkedList.push, which inserts at the head; LogSender relies
		// on this for first-in first-out order.
		this.addLast(e); // this is different from AddFirst method in superclass
	}

}
