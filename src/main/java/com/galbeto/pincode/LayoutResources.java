/*
 * Holds named int constants for layouts, sorted alphabetically by name with strictly ascending
 * values. Being compile-time constants, they are inlined into the classes that read them, so those
 * classes need recompiling after a change here.
 */
package com.galbeto.pincode;

public final class LayoutResources {
	public static final int big_button_view = 0x7f0c0029;
	public static final int dot_view = 0x7f0c0046;
	/**
	 * The notification_ constants form an unbroken run from 0x7f0c0077 to 0x7f0c0085, one per name
	 * in alphabetical order, and number_lock_view follows directly at 0x7f0c0086.
	 */
	public static final int notification_action = 0x7f0c0077;
	public static final int notification_action_tombstone = 0x7f0c0078;
	public static final int notification_media_action = 0x7f0c0079;
	public static final int notification_media_cancel_action = 0x7f0c007a;
	public static final int notification_template_big_media = 0x7f0c007b;
	public static final int notification_template_big_media_custom = 0x7f0c007c;
	public static final int notification_template_big_media_narrow = 0x7f0c007d;
	public static final int notification_template_big_media_narrow_custom = 0x7f0c007e;
	public static final int notification_template_custom_big = 0x7f0c007f;
	public static final int notification_template_icon_group = 0x7f0c0080;
	public static final int notification_template_lines_media = 0x7f0c0081;
	public static final int notification_template_media = 0x7f0c0082;
	public static final int notification_template_media_custom = 0x7f0c0083;
	public static final int notification_template_part_chronometer = 0x7f0c0084;
	public static final int notification_template_part_time = 0x7f0c0085;
	public static final int number_lock_view = 0x7f0c0086;
	/**
	 * small_button_view breaks that run, jumping to 0x7f0c009c.
	 */
	public static final int small_button_view = 0x7f0c009c;
}
