/*
 * Marks list rows as section headers or entries, letting adapters branch and cast on isSection.
 */
package com.veltetix.core.Item;

public interface Item 
	{
		public boolean isSection();
	}
