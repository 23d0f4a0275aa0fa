package com.beltador.evol.widget;

/**
 * Resource ids, with nested resource classes for layouts, strings, styles, styleable
 * attributes and XML resources.
 */
public final class R {
	public static final class layout {
		public static final int date_widget=0x7f0b0056;
		public static final int date_widget_item=0x7f0b0057;
		public static final int date_widget_pre=0x7f0b0058;
		public static final int widget_preview_large=0x7f0b0090;
		public static final int widget_preview_medium=0x7f0b0091;
		public static final int widget_preview_small=0x7f0b0092;
		public static final int widget_function_alarm_large=0x7f0b0072;
		public static final int widget_function_alarm_large_large=0x7f0b0073;
		public static final int widget_function_alarm_large_small=0x7f0b0074;
		public static final int widget_function_alarm_medium=0x7f0b0075;
		public static final int widget_function_alarm_medium_large=0x7f0b0076;
		public static final int widget_function_alarm_medium_small=0x7f0b0077;
		public static final int widget_function_card=0x7f0b0078;
		public static final int widget_function_card_large=0x7f0b0079;
		public static final int widget_function_card_small=0x7f0b007a;
		public static final int widget_function_empty=0x7f0b007b;
		public static final int widget_function_empty_larger=0x7f0b007c;
		public static final int widget_function_empty_small=0x7f0b007d;
		public static final int widget_function_meet_day=0x7f0b007e;
		public static final int widget_function_meet_day_large=0x7f0b007f;
		public static final int widget_function_meet_day_small=0x7f0b0080;
		public static final int widget_function_sign_day=0x7f0b0081;
		public static final int widget_function_sign_day_grid_item=0x7f0b0082;
		public static final int widget_function_sign_day_grid_item_large=0x7f0b0083;
		public static final int widget_function_sign_day_grid_item_small=0x7f0b0084;
		public static final int widget_function_sign_day_large=0x7f0b0085;
		public static final int widget_function_sign_day_small=0x7f0b0086;
		public static final int widget_function_week_active=0x7f0b0087;
		public static final int widget_function_week_active_item=0x7f0b0088;
		public static final int widget_function_week_active_item_large=0x7f0b0089;
		public static final int widget_function_week_active_item_small=0x7f0b008a;
		public static final int widget_function_week_active_large=0x7f0b008b;
		public static final int widget_function_week_active_small=0x7f0b008c;
		public static final int widget_function_with_date=0x7f0b008d;
		public static final int widget_function_with_date_large=0x7f0b008e;
		public static final int widget_function_with_date_small=0x7f0b008f;
		public static final int evol_widget_config_layout=0x7f0b0059;
		public static final int evol_widget_list_item=0x7f0b005a;
		private layout() {}
	}
	public static final class string {
		public static final int add_widget=0x7f0e0026;
		public static final int app_name=0x7f0e0054;
		public static final int app_widget_desc_data_widget=0x7f0e0055;
		public static final int app_widget_desc_large_widget=0x7f0e0056;
		public static final int app_widget_desc_medium_widget=0x7f0e0057;
		public static final int app_widget_desc_small_widget=0x7f0e0058;
		public static final int app_widget_description=0x7f0e0059;
		public static final int appwidget_text=0x7f0e005a;
		public static final int configure=0x7f0e0087;
		public static final int image_desc=0x7f0e0095;
		public static final int open_app=0x7f0e0099;
		public static final int quot=0x7f0e00e8;
		public static final int widget_config_page_empty_tip=0x7f0e00f2;
		public static final int widget_config_page_evol=0x7f0e00f3;
		public static final int widget_func_alarm_default_title=0x7f0e00f4;
		public static final int widget_function_meet_day_desc=0x7f0e00f5;
		public static final int widget_function_meet_day_no_date_desc=0x7f0e00f6;
		public static final int widget_function_meet_day_text_day_unit=0x7f0e00f7;
		public static final int widget_time_remind_empty_remind=0x7f0e00f8;
		public static final int widget_time_remind_the_day_after_tomorrow=0x7f0e00f9;
		public static final int widget_time_remind_the_day_before_yesterday=0x7f0e00fa;
		public static final int widget_time_remind_today=0x7f0e00fb;
		public static final int widget_time_remind_tomorrow=0x7f0e00fc;
		public static final int widget_time_remind_yesterday=0x7f0e00fd;
		public static final int widget_title_default=0x7f0e00fe;
		public static final int widget_title_default_desc=0x7f0e00ff;
		private string() {}
	}
	public static final class style {
		public static final int Theme_AppWidget=0x7f0f0118;
		public static final int Theme_AppWidget_AppWidgetContainer=0x7f0f0119;
		public static final int Theme_AppWidget_AppWidgetContainerParent=0x7f0f011a;
		public static final int WidgetWeekPrgStyle1=0x7f0f0174;
		public static final int WidgetWeekPrgStyle2=0x7f0f0175;
		public static final int WidgetWeekPrgStyle3=0x7f0f0176;
		public static final int WidgetWeekPrgStyle4=0x7f0f0177;
		public static final int WidgetWeekPrgStyle8=0x7f0f0178;
		public static final int Widget_AppWidget_AppWidget_Container=0x7f0f016f;
		public static final int Widget_AppWidget_AppWidget_InnerView=0x7f0f0170;
		private style() {}
	}
	public static final class styleable {
		public static final int[] AppWidgetAttrs=new int[]{0x7f020065,0x7f020066,0x7f020067};
		public static final int AppWidgetAttrs_appWidgetInnerRadius=0x00000000;
		public static final int AppWidgetAttrs_appWidgetPadding=0x00000001;
		public static final int AppWidgetAttrs_appWidgetRadius=0x00000002;
		private styleable() {}
	}
	public static final class xml {
		public static final int large_widget_info=0x7f110003;
		public static final int medium_widget_info=0x7f110004;
		public static final int small_widget_info=0x7f110005;
		private xml() {}
	}
}
