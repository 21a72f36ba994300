package com.seltelor.lazymediadeluxe.content;

import com.seltelor.lazymediadeluxe.R;

public class MediaTypeTitles {
	/**
	 * Indexed by ContentTypes.MediaType ordinal in Section.getTitleRes, so the order must follow the
	 * MediaType constants.
	 */
	public static int[] ids = new int[] {
			R.string.request_video,
			R.string.request_audio,
			R.string.request_photo,
			R.string.request_torrentlist,
			R.string.request_other1,
			R.string.request_other2,
			R.string.request_other3,
			R.string.request_other4
	};
}
