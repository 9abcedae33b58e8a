package se.ixdazo.android;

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
        public static final int loader_anim_black=0x7f02016b;
        public static final int spinner_black=0x7f0201aa;
    }
    public static final class id {
        public static final int closeNoSupport=0x7f0a0096;
        public static final int error_message_holder=0x7f0a0093;
        public static final int error_message_textview=0x7f0a0094;
        public static final int loader=0x7f0a0081;
        public static final int no_support=0x7f0a007b;
        public static final int register=0x7f0a0095;
        public static final int selectedCheckbox=0x7f0a013c;
        public static final int title=0x7f0a003d;
        public static final int topicConfiguration=0x7f0a0097;
        public static final int topicList=0x7f0a0098;
    }
    public static final class layout {
        public static final int activity_notification_config=0x7f03002b;
        public static final int list_item_notifications=0x7f030079;
    }
    public static final class string {
        public static final int app_name=0x7f060010;
        public static final int base_url_message_server_list=0x7f060013;
        public static final int base_url_message_server_list_stage=0x7f060014;
        public static final int base_url_message_server_register=0x7f060015;
        public static final int base_url_message_server_register_stage=0x7f060016;
        public static final int base_url_message_server_topic_param=0x7f060017;
        public static final int breaking_news=0x7f06001a;
        public static final int grouped_inbox_content_info=0x7f06005e;
        public static final int grouped_inbox_summary_text=0x7f06005f;
        public static final int hello=0x7f060060;
        public static final int just_nu=0x7f060073;
        public static final int no_news=0x7f0600cf;
        public static final int notification_back=0x7f0600d2;
        public static final int notification_error=0x7f0600d4;
        public static final int notification_invalid_password=0x7f0600d6;
        public static final int notification_no_account=0x7f0600d8;
        public static final int notification_not_registered=0x7f0600db;
        public static final int notification_not_supported=0x7f0600dc;
        public static final int notification_retry=0x7f0600dd;
        public static final int notification_save=0x7f0600de;
        public static final int notification_title=0x7f0600e1;
    }
    public static final class style {
        public static final int NoTitleDialog=0x7f0d0046;
        public static final int PushDialogTitle=0x7f0d004b;
        public static final int PushTopicTitle=0x7f0d004c;
        public static final int TextAppearance_Ixdazo_FloatLabel=0x7f0d005d;
    }
    public static final class styleable {
        public static final int[] FloatLabelLayout = { 0x7f010018, 0x7f010019 };
        public static final int FloatLabelLayout_floatLabelSidePadding = 1;
        public static final int FloatLabelLayout_floatLabelTextAppearance = 0;
    }
}
