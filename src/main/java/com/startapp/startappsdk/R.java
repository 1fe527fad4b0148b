package com.startapp.startappsdk;

public final class R {
	
	
	public static final class drawable {
		public static int io_start_info = 0x7f0700aa;
		
		private drawable() {}
    }

	/**
	 * This class provides id values for UI elements.
	 */
	public static final class id {

		public static int io_start_banner_title = 0x7f0800ee;
		public static int io_start_banner_description = 0x7f0800ea;
		public static int io_start_banner_download = 0x7f0800eb;
		public static int io_start_banner_rating = 0x7f0800ed;
		public static int io_start_banner_photo = 0x7f0800ec;
		
		public static int io_start_list3d_title = 0x7f0800f6;
		public static int io_start_list3d_description = 0x7f0800f2;
		public static int io_start_list3d_download = 0x7f0800f3;
		public static int io_start_list3d_rating = 0x7f0800f5;
		public static int io_start_list3d_photo = 0x7f0800f4;
		public static int io_start_list3d_close = 0x7f0800f1;
		
		public static int io_start_video_main = 0x7f0800ff;
		public static int io_start_video_view = 0x7f080100;
		
		public static int io_start_navigation_bar = 0x7f0800f7;
		public static int io_start_navigation_bar_close = 0x7f0800f9;
		public static int io_start_navigation_bar_title = 0x7f0800fd;
		public static int io_start_navigation_bar_title_url = 0x7f0800fe;
		public static int io_start_navigation_bar_external = 0x7f0800fa;
		public static int io_start_navigation_bar_back = 0x7f0800f8;
		public static int io_start_navigation_bar_forward = 0x7f0800fb;
		public static int io_start_navigation_bar_progress = 0x7f0800fc;
		
		public static int io_start_fullscreen_main = 0x7f0800f0;
		public static int io_start_fullscreen_info = 0x7f0800ef;

		private id() {
		}
	}

	private R() {
	}
}
