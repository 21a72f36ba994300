package com.seltelor.lazymediadeluxe.content;

public class SortOptions {
	/**
	 * Indexed by ContentRequest ordinal in Section.getTitleRes, so the order must follow the
	 * ContentRequest constants.
	 */
	public static int[] ids = new int[] {
			2131755411,
			2131755405,
			2131755410,
			2131755404,
			2131755407,
			2131755406,
			2131755408,
			2131755409
	};
}
