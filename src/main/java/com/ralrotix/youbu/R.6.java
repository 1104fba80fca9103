package com.ralrotix.youbu;

/**
 * This file is an excerpt of the R class. It declares the style and styleable
 * resource identifiers, which are the nested classes below. The other parts of
 * the class hold its remaining members.
 */
public final class R {

    public static final class style {
        public static final int AppBaseTheme=0x7f080000;

		public static final int AppTheme=0x7f080001;

		public static final int CommonDialog=0x7f080002;

		public static final int CustomDialog=0x7f08002d;

		public static final int RcDialog=0x7f080004;

		public static final int RcTheme=0x7f080003;

		public static final int RcTheme_ActionBar=0x7f080005;

		public static final int RcTheme_ActionBar_Back=0x7f080009;

		public static final int RcTheme_ActionBar_Button=0x7f080006;

		public static final int RcTheme_ActionBar_Logo=0x7f080008;

		public static final int RcTheme_ActionBar_Title=0x7f080007;

		public static final int RcTheme_Setting=0x7f08000a;

		public static final int RcTheme_Setting_HighLight=0x7f08000c;

		public static final int RcTheme_Setting_Submit=0x7f08000b;

		public static final int RcTheme_Toolbar=0x7f08000d;

		public static final int Theme_Dialog=0x7f080036;

		public static final int WinDialog=0x7f080037;

		public static final int content=0x7f080012;

		public static final int dialogWindowAnim=0x7f080030;

		public static final int exercise_green_line=0x7f08002a;

		public static final int exercise_green_text=0x7f080029;

		public static final int exercise_orang_text=0x7f08002b;

		public static final int exercise_text=0x7f08002c;

		public static final int hidden_line=0x7f080016;

		public static final int hint_item_layout=0x7f080018;

		public static final int hint_left_img=0x7f080019;

		public static final int hint_switch=0x7f08001d;

		public static final int hint_text_bottom=0x7f08001b;

		public static final int hint_text_top=0x7f08001a;

		public static final int hint_title=0x7f08001c;

		public static final int line=0x7f080013;

		public static final int loading_dialog=0x7f080035;

		public static final int radio=0x7f08000e;

		public static final int right_img=0x7f080017;

		public static final int row=0x7f080031;

		public static final int row_edit=0x7f080034;

		public static final int row_lift_text=0x7f080032;

		public static final int row_right_text=0x7f080033;

		public static final int search_btn=0x7f08002f;

		public static final int search_text=0x7f08002e;

		public static final int setting_check_box=0x7f080026;

		public static final int setting_frame=0x7f08001e;

		public static final int setting_img=0x7f080025;

		public static final int setting_item=0x7f08001f;

		public static final int setting_left_img=0x7f080021;

		public static final int setting_left_img_square=0x7f080020;

		public static final int setting_text=0x7f080024;

		public static final int setting_text_left=0x7f080022;

		public static final int setting_text_right=0x7f080023;

		public static final int short_line=0x7f080015;

		public static final int switch_btn=0x7f080027;

		public static final int thin_solid=0x7f080014;

		public static final int title=0x7f080011;

		public static final int top_left=0x7f08000f;

		public static final int top_right=0x7f080010;

		public static final int userinfo_text=0x7f080028;

    }

    public static final class styleable {
        public static final int[] AsyncImageView={
			0x7f010027, 0x7f010028
		};

		public static final int AsyncImageView_defDrawable=1;

		public static final int AsyncImageView_shape=0;

		public static final int[] CircleFlowIndicator={
			0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 
			0x7f01001d, 0x7f01001e, 0x7f01001f
		};

		public static final int CircleFlowIndicator_activeColor=0;

		public static final int CircleFlowIndicator_activeType=6;

		public static final int CircleFlowIndicator_centered=3;

		public static final int CircleFlowIndicator_fadeOut=4;

		public static final int CircleFlowIndicator_inactiveColor=1;

		public static final int CircleFlowIndicator_inactiveType=5;

		public static final int CircleFlowIndicator_radius=2;

		public static final int[] CirclePageIndicator={
			0x010100c4, 0x010100d4, 0x7f010035, 0x7f010037, 
			0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 
			0x7f01003d
		};

		public static final int CirclePageIndicator_android_background=1;

		public static final int CirclePageIndicator_android_orientation=0;

		public static final int CirclePageIndicator_centered_=2;

		public static final int CirclePageIndicator_fillColor=4;

		public static final int CirclePageIndicator_pageColor=5;

		public static final int CirclePageIndicator_radius_=6;

		public static final int CirclePageIndicator_snap=7;

		public static final int CirclePageIndicator_strokeColor=8;

		public static final int CirclePageIndicator_strokeWidth_=3;

		public static final int[] CoverFrameLayout={
			0x7f01002c, 0x7f01002d, 0x7f01002e
		};

		public static final int CoverFrameLayout_coverView=0;

		public static final int CoverFrameLayout_triggerLimit=2;

		public static final int CoverFrameLayout_triggerView=1;

		public static final int[] Hint={
			0x7f010016, 0x7f010017
		};

		public static final int Hint_item_src=1;

		public static final int Hint_item_title=0;

		public static final int[] LinePageIndicator={
			0x010100d4, 0x7f010035, 0x7f010036, 0x7f010037, 
			0x7f010038, 0x7f01003e, 0x7f01003f
		};

		public static final int LinePageIndicator_android_background=0;

		public static final int LinePageIndicator_centered_=1;

		public static final int LinePageIndicator_gapWidth=6;

		public static final int LinePageIndicator_lineWidth=5;

		public static final int LinePageIndicator_selectedColor_=2;

		public static final int LinePageIndicator_strokeWidth_=3;

		public static final int LinePageIndicator_unselectedColor_=4;

		public static final int[] PullLayout={
			0x7f010024, 0x7f010025, 0x7f010026
		};

		public static final int PullLayout_hold_adjust_type=2;

		public static final int PullLayout_pull_limit=0;

		public static final int PullLayout_support_over=1;

		public static final int[] PullToRefresh={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 
			0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 
			0x7f010010, 0x7f010011, 0x7f010012
		};

		public static final int PullToRefresh_ptrAdapterViewBackground=16;

		public static final int PullToRefresh_ptrAnimationStyle=12;

		public static final int PullToRefresh_ptrDrawable=6;

		public static final int PullToRefresh_ptrDrawableBottom=18;

		public static final int PullToRefresh_ptrDrawableEnd=8;

		public static final int PullToRefresh_ptrDrawableStart=7;

		public static final int PullToRefresh_ptrDrawableTop=17;

		public static final int PullToRefresh_ptrHeaderBackground=1;

		public static final int PullToRefresh_ptrHeaderSubTextColor=3;

		public static final int PullToRefresh_ptrHeaderTextAppearance=10;

		public static final int PullToRefresh_ptrHeaderTextColor=2;

		public static final int PullToRefresh_ptrListViewExtrasEnabled=14;

		public static final int PullToRefresh_ptrMode=4;

		public static final int PullToRefresh_ptrOverScroll=9;

		public static final int PullToRefresh_ptrRefreshableViewBackground=0;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;

		public static final int PullToRefresh_ptrShowIndicator=5;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;

		public static final int[] SlipButton={
			0x7f010029, 0x7f01002a, 0x7f01002b
		};

		public static final int SlipButton_slipButtonBG=0;

		public static final int SlipButton_slipButtonOff=1;

		public static final int SlipButton_slipButtonOn=2;

		public static final int[] SwitchGroup={
			0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023
		};

		public static final int SwitchGroup_orientation=0;

		public static final int SwitchGroup_pinned_item=2;

		public static final int SwitchGroup_pinned_item_array=3;

		public static final int SwitchGroup_pinned_view=1;

		public static final int[] TitlePageIndicator={
			0x01010095, 0x01010098, 0x010100d4, 0x7f010036, 
			0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 
			0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 
			0x7f010048, 0x7f010049, 0x7f01004a
		};

		public static final int TitlePageIndicator_android_background=2;

		public static final int TitlePageIndicator_android_textColor=1;

		public static final int TitlePageIndicator_android_textSize=0;

		public static final int TitlePageIndicator_clipPadding=4;

		public static final int TitlePageIndicator_footerColor=5;

		public static final int TitlePageIndicator_footerIndicatorHeight=8;

		public static final int TitlePageIndicator_footerIndicatorStyle=7;

		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=9;

		public static final int TitlePageIndicator_footerLineHeight=6;

		public static final int TitlePageIndicator_footerPadding=10;

		public static final int TitlePageIndicator_linePosition=11;

		public static final int TitlePageIndicator_selectedBold=12;

		public static final int TitlePageIndicator_selectedColor_=3;

		public static final int TitlePageIndicator_titlePadding=13;

		public static final int TitlePageIndicator_topPadding=14;

		public static final int[] TwoInOneTitle={
			0x7f010013, 0x7f010014, 0x7f010015
		};

		public static final int TwoInOneTitle_hideUnderLine=2;

		public static final int TwoInOneTitle_imgBackground=1;

		public static final int TwoInOneTitle_title=0;

		public static final int[] UnderlinePageIndicator={
			0x010100d4, 0x7f010036, 0x7f01004b, 0x7f01004c, 
			0x7f01004d
		};

		public static final int UnderlinePageIndicator_android_background=0;

		public static final int UnderlinePageIndicator_fadeDelay=3;

		public static final int UnderlinePageIndicator_fadeLength=4;

		public static final int UnderlinePageIndicator_fades=2;

		public static final int UnderlinePageIndicator_selectedColor_=1;

		public static final int[] ViewFlow={
			0x7f010018
		};

		public static final int ViewFlow_sidebuffer=0;

		public static final int[] ViewPagerIndicator={
			0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 
			0x7f010033, 0x7f010034
		};

		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;

		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle=1;

		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle=2;

		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=4;

		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=3;

		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=5;

    }
}
