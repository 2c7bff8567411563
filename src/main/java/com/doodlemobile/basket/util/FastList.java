/*
 * Fixed-capacity singly linked list on parallel arrays: list holds items, next holds links, and
 * released slots form a recycle chain that push reuses first. Items are pushed at the head; walk
 * with first() and next(i) until -1, and remove with release(prev).
 */
package com.doodlemobile.basket.util;

public class FastList<Type> {
	public static final int DEFAULT_FASTLIST_SIZE = 256;
	protected Object[] list;
	protected int[] next;
	int recycle = -1;
	int first = -1;
	int top = 0;
	int count = 0;
	public FastList(int size) {
		list = new Object[size];
		next = new int[size];
	}
	
	public FastList() {
		this(DEFAULT_FASTLIST_SIZE);
	}
	
	public int getCount() { return count; }
	
	public void clear() {
		for(int i=first;i!=-1;i=next[i]) {
			list[i] = null;
		}
		first = -1; recycle = -1; top = 0; count = 0;
	}
	
	public void push(Type t) {
		int id;
		if(recycle >= 0) {
			id = recycle;
			recycle = next[recycle];
		}else{
			// No bound check: a push beyond capacity with no recycled slot throws
			// ArrayIndexOutOfBoundsException.
			id = top++;
		}
		list[id] = t;
		next[id] = first;
		first = id;
		++count;
	}
	
	public int first() { return first; }
	public int next(int i) { return next[i]; }

	/**
	 * prev is the index before the item to drop, or negative for the head; the index after it is
	 * returned so a loop can go on.
	 */
	public int release(int prev) {
		int p;
		if(prev<0) p = first; else  p=next[prev];
		int nid = next[p];
		if(prev<0) first = nid; else next[prev] = nid;
		list[p] = null; next[p] = recycle; recycle=p;
		--count;
		return nid;
	}
	
	@SuppressWarnings("unchecked")
	public Type get(int i) {
		return (Type) list[i];
	}
}
