package com.veltetix.core.Item;

/**
 * Header row of the sectioned adapters: only a title.
 */
public class SectionItem implements Item
	{
		private final String title;

		public SectionItem(String title)
		{
			this.title = title;
		}

		public String getTitle()
		{
			return title;
		}

		@Override
		public boolean isSection()
		{
			return true;
		}
	}
