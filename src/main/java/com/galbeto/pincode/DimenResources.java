/*
 * Holds named int constants whose names sort alphabetically and whose values rise with them. As
 * static final compile-time constants, they are copied into any class that reads them, so changing
 * one takes effect there only after recompiling.
 */
package com.galbeto.pincode;

public final class DimenResources {
	public static final int cancel_button_image_alpha = 0x7f0a0004;
	public static final int default_big_button_sub_text_size = 0x7f0a0006;
	public static final int default_big_button_text_size = 0x7f0a0007;
	public static final int default_blur_radius = 0x7f0a0008;
	public static final int default_downsample_factor = 0x7f0a0009;
	public static final int default_left_button_text_size = 0x7f0a000a;
	public static final int default_right_button_text_size = 0x7f0a000b;
	public static final int default_small_button_text_size = 0x7f0a000c;
	public static final int default_title_text_size = 0x7f0a000d;
	/**
	 * Not every value in this range has a constant here. After 0x7f0a000d the sequence jumps to
	 * 0x7f0a0017.
	 */
	public static final int status_bar_notification_info_maxnum = 0x7f0a0017;
}
