/*
 * Holds named int identifier constants for views, actions and styles, sorted alphabetically by
 * name with strictly ascending values, so no two constants share a value. Like any static final
 * int set to a literal, each is inlined into the classes that read it, so edits here reach them
 * only after those classes are recompiled.
 */
package com.galbeto.pincode;

public final class IdResources {
	/**
	 * The values are sparse rather than contiguous. action0 is 0x7f09004f and the next entry is
	 * 0x7f090057, so gaps between neighbours mean nothing on their own.
	 */
	public static final int action0 = 0x7f09004f;
	public static final int action_container = 0x7f090057;
	public static final int action_divider = 0x7f090059;
	public static final int action_image = 0x7f09005c;
	public static final int action_text = 0x7f090065;
	public static final int actions = 0x7f090066;
	public static final int async = 0x7f09007c;
	public static final int blocking = 0x7f09008c;
	public static final int bottom = 0x7f090090;
	/**
	 * The ten digit-button constants run consecutively: button_0 is 0x7f0900a4 and each following
	 * digit is one higher, up to button_9 at 0x7f0900ad. An expression such as button_0 + 7
	 * therefore equals button_7 (0x7f0900ab) only while this unbroken run is kept.
	 */
	public static final int button_0 = 0x7f0900a4;
	public static final int button_1 = 0x7f0900a5;
	public static final int button_2 = 0x7f0900a6;
	public static final int button_3 = 0x7f0900a7;
	public static final int button_4 = 0x7f0900a8;
	public static final int button_5 = 0x7f0900a9;
	public static final int button_6 = 0x7f0900aa;
	public static final int button_7 = 0x7f0900ab;
	public static final int button_8 = 0x7f0900ac;
	public static final int button_9 = 0x7f0900ad;
	public static final int cancel_action = 0x7f0900b3;
	public static final int chronometer = 0x7f0900c5;
	public static final int click_effect = 0x7f0900c6;
	public static final int end = 0x7f09010d;
	public static final int end_padder = 0x7f09010e;
	public static final int forever = 0x7f090120;
	public static final int frame_layout = 0x7f090122;
	public static final int icon = 0x7f090134;
	public static final int icon_group = 0x7f090136;
	public static final int indicator = 0x7f090148;
	public static final int info = 0x7f090149;
	public static final int italic = 0x7f090153;
	/**
	 * layout_123, layout_456 and layout_789 are also consecutive, 0x7f09015d through 0x7f09015f,
	 * in the same order as their names.
	 */
	public static final int layout_123 = 0x7f09015d;
	public static final int layout_456 = 0x7f09015e;
	public static final int layout_789 = 0x7f09015f;
	public static final int left = 0x7f090161;
	public static final int left_button = 0x7f090162;
	public static final int line1 = 0x7f090164;
	public static final int line3 = 0x7f090165;
	public static final int media_actions = 0x7f090186;
	public static final int none = 0x7f0901a7;
	public static final int normal = 0x7f0901a8;
	public static final int notification_background = 0x7f0901a9;
	public static final int notification_main_column = 0x7f0901aa;
	public static final int notification_main_column_container = 0x7f0901ab;
	public static final int right = 0x7f090219;
	public static final int right_button = 0x7f09021b;
	public static final int right_icon = 0x7f09021c;
	public static final int right_side = 0x7f09021d;
	public static final int selected = 0x7f090255;
	public static final int start = 0x7f090274;
	public static final int status_bar_latest_event_content = 0x7f090276;
	public static final int sub_text = 0x7f090281;
	/**
	 * The three tag_ constants sit together at 0x7f090292, 0x7f090293 and 0x7f090294.
	 */
	public static final int tag_transition_group = 0x7f090292;
	public static final int tag_unhandled_key_event_manager = 0x7f090293;
	public static final int tag_unhandled_key_listeners = 0x7f090294;
	public static final int text = 0x7f090296;
	public static final int text2 = 0x7f090297;
	public static final int time = 0x7f0902ac;
	public static final int title = 0x7f0902ad;
	public static final int title_plus_indicators = 0x7f0902af;
	public static final int top = 0x7f0902b1;
	/**
	 * unselected is the highest value in the class, at 0x7f0902c8.
	 */
	public static final int unselected = 0x7f0902c8;
}
