package se.ixdazo.android.util;

public final class R {
	public static final class attr {
		public static final int floatLabelSidePadding=0x7f010019;
		public static final int floatLabelTextAppearance=0x7f010018;
	}
	public static final class color {
		public static final int float_label=0x7f0900b1;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f02010f;
	}
	public static final class string {
		public static final int app_name=0x7f060010;
		public static final int hello=0x7f060060;
	}
	public static final class style {
		public static final int TextAppearance_Ixdazo_FloatLabel=0x7f0d005d;
	}
	public static final class styleable {
		public static final int[] FloatLabelLayout = { 0x7f010018, 0x7f010019 };
		public static final int FloatLabelLayout_floatLabelTextAppearance=0;
		public static final int FloatLabelLayout_floatLabelSidePadding=1;
	}
}
