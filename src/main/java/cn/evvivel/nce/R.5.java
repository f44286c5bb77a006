package cn.evvivel.nce;

public final class R {

    public static final class dimen {

        public static final int dp_182_5=0x7f0500c4;

        public static final int dp_183=0x7f0500c5;

        public static final int dp_183_5=0x7f0500c6;

        public static final int dp_184=0x7f0500c7;

        public static final int dp_184_5=0x7f0500c8;

        public static final int dp_185=0x7f0500c9;

        public static final int dp_185_5=0x7f0500ca;

        public static final int dp_186=0x7f0500cb;

        public static final int dp_186_5=0x7f0500cc;

        public static final int dp_187=0x7f0500cd;

        public static final int dp_187_5=0x7f0500ce;

        public static final int dp_188=0x7f0500cf;

        public static final int dp_188_5=0x7f0500d0;

        public static final int dp_189=0x7f0500d1;

        public static final int dp_189_5=0x7f0500d2;

        public static final int dp_18_5=0x7f0500be;

        public static final int dp_19=0x7f0500d3;

        public static final int dp_190=0x7f0500d5;

        public static final int dp_190_5=0x7f0500d6;

        public static final int dp_191=0x7f0500d7;

        public static final int dp_191_5=0x7f0500d8;

        public static final int dp_192=0x7f0500d9;

        public static final int dp_192_5=0x7f0500da;

        public static final int dp_193=0x7f0500db;

        public static final int dp_193_5=0x7f0500dc;

        public static final int dp_194=0x7f0500dd;

        public static final int dp_194_5=0x7f0500de;

        public static final int dp_195=0x7f0500df;

        public static final int dp_195_5=0x7f0500e0;

        public static final int dp_196=0x7f0500e1;

        public static final int dp_196_5=0x7f0500e2;

        public static final int dp_197=0x7f0500e3;

        public static final int dp_197_5=0x7f0500e4;

        public static final int dp_198=0x7f0500e5;

        public static final int dp_198_5=0x7f0500e6;

        public static final int dp_199=0x7f0500e7;

        public static final int dp_199_5=0x7f0500e8;

        public static final int dp_19_5=0x7f0500d4;

        public static final int dp_1_5=0x7f05000c;

        public static final int dp_2=0x7f0500e9;

        public static final int dp_20=0x7f0500eb;

        public static final int dp_200=0x7f0500ed;

        public static final int dp_208=0x7f0500ee;

        public static final int dp_20_5=0x7f0500ec;

        public static final int dp_21=0x7f0500ef;

        public static final int dp_210=0x7f0500f1;

        public static final int dp_213=0x7f0500f2;

        public static final int dp_21_5=0x7f0500f0;

        public static final int dp_22=0x7f0500f3;

        public static final int dp_220=0x7f0500f5;

        public static final int dp_22_5=0x7f0500f4;

        public static final int dp_23=0x7f0500f6;

        public static final int dp_235=0x7f0500f8;

        public static final int dp_23_5=0x7f0500f7;

        public static final int dp_24=0x7f0500f9;

        public static final int dp_240=0x7f0500fb;

        public static final int dp_24_5=0x7f0500fa;

        public static final int dp_25=0x7f0500fc;

        public static final int dp_250=0x7f0500fe;

        public static final int dp_25_5=0x7f0500fd;

        public static final int dp_26=0x7f0500ff;

        public static final int dp_260=0x7f050101;

        public static final int dp_265=0x7f050102;

        public static final int dp_26_5=0x7f050100;

        public static final int dp_27=0x7f050103;

        public static final int dp_27_5=0x7f050104;

        public static final int dp_28=0x7f050105;

        public static final int dp_285=0x7f050107;

        public static final int dp_28_5=0x7f050106;

        public static final int dp_29=0x7f050108;

        public static final int dp_29_5=0x7f050109;

        public static final int dp_2_5=0x7f0500ea;

        public static final int dp_3=0x7f05010a;

        public static final int dp_30=0x7f05010c;

        public static final int dp_300=0x7f05010e;

        public static final int dp_30_5=0x7f05010d;

        public static final int dp_31=0x7f05010f;

        public static final int dp_31_5=0x7f050110;

        public static final int dp_32=0x7f050111;

        public static final int dp_32_5=0x7f050112;

        public static final int dp_33=0x7f050113;

        public static final int dp_33_5=0x7f050114;

        public static final int dp_34=0x7f050115;

        public static final int dp_340=0x7f050117;

        public static final int dp_34_5=0x7f050116;

        public static final int dp_35=0x7f050118;

        public static final int dp_35_5=0x7f050119;

        public static final int dp_36=0x7f05011a;

        public static final int dp_36_5=0x7f05011b;

        public static final int dp_37=0x7f05011c;

        public static final int dp_37_5=0x7f05011d;

        public static final int dp_38=0x7f05011e;

        public static final int dp_38_5=0x7f05011f;

        public static final int dp_39=0x7f050120;

        public static final int dp_39_5=0x7f050121;

        public static final int dp_3_5=0x7f05010b;

        public static final int dp_4=0x7f050122;

        public static final int dp_40=0x7f050124;

        public static final int dp_400=0x7f050126;

        public static final int dp_40_5=0x7f050125;

        public static final int dp_41=0x7f050127;

        public static final int dp_41_5=0x7f050128;

        public static final int dp_42=0x7f050129;

        public static final int dp_42_5=0x7f05012a;

        public static final int dp_43=0x7f05012b;

        public static final int dp_43_5=0x7f05012c;

        public static final int dp_44=0x7f05012d;

        public static final int dp_44_5=0x7f05012e;

        public static final int dp_45=0x7f05012f;

        public static final int dp_45_5=0x7f050130;

        public static final int dp_46=0x7f050131;

        public static final int dp_46_5=0x7f050132;

        public static final int dp_47=0x7f050133;

        public static final int dp_47_5=0x7f050134;

        public static final int dp_48=0x7f050135;

        public static final int dp_48_5=0x7f050136;

        public static final int dp_49=0x7f050137;

        public static final int dp_49_5=0x7f050138;

        public static final int dp_4_5=0x7f050123;

        public static final int dp_5=0x7f050139;

        public static final int dp_50=0x7f05013b;

        public static final int dp_50_5=0x7f05013c;

        public static final int dp_51=0x7f05013d;

        public static final int dp_51_5=0x7f05013e;

        public static final int dp_52=0x7f05013f;

        public static final int dp_52_5=0x7f050140;

        public static final int dp_53=0x7f050141;

        public static final int dp_53_5=0x7f050142;

        public static final int dp_54=0x7f050143;

        public static final int dp_54_5=0x7f050144;

        public static final int dp_55=0x7f050145;

        public static final int dp_55_5=0x7f050146;

        public static final int dp_56=0x7f050147;

        public static final int dp_56_5=0x7f050148;

        public static final int dp_57=0x7f050149;

        public static final int dp_57_5=0x7f05014a;

        public static final int dp_58=0x7f05014b;

        public static final int dp_58_5=0x7f05014c;

        public static final int dp_59=0x7f05014d;

        public static final int dp_59_5=0x7f05014e;

        public static final int dp_5_5=0x7f05013a;

        public static final int dp_6=0x7f05014f;

        public static final int dp_60=0x7f050151;

        public static final int dp_60_5=0x7f050152;

        public static final int dp_61=0x7f050153;

        public static final int dp_61_5=0x7f050154;

        public static final int dp_62=0x7f050155;

        public static final int dp_62_5=0x7f050156;

        public static final int dp_63=0x7f050157;

        public static final int dp_63_5=0x7f050158;

        public static final int dp_64=0x7f050159;

        public static final int dp_64_5=0x7f05015a;

        public static final int dp_65=0x7f05015b;

        public static final int dp_65_5=0x7f05015c;

        public static final int dp_66=0x7f05015d;

        public static final int dp_66_5=0x7f05015e;

        public static final int dp_67=0x7f05015f;

        public static final int dp_67_5=0x7f050160;

        public static final int dp_68=0x7f050161;

        public static final int dp_68_5=0x7f050162;

        public static final int dp_69=0x7f050163;

        public static final int dp_69_5=0x7f050164;

        public static final int dp_6_5=0x7f050150;

        public static final int dp_7=0x7f050165;

        public static final int dp_70=0x7f050167;

        public static final int dp_70_5=0x7f050168;

        public static final int dp_71=0x7f050169;

        public static final int dp_71_5=0x7f05016a;

        public static final int dp_72=0x7f05016b;

        public static final int dp_72_5=0x7f05016c;

        public static final int dp_73=0x7f05016d;

        public static final int dp_73_5=0x7f05016e;

        public static final int dp_74=0x7f05016f;

        public static final int dp_74_5=0x7f050170;

        public static final int dp_75=0x7f050171;

        public static final int dp_75_5=0x7f050172;

        public static final int dp_76=0x7f050173;

        public static final int dp_76_5=0x7f050174;

        public static final int dp_77=0x7f050175;

        public static final int dp_77_5=0x7f050176;

        public static final int dp_78=0x7f050177;

        public static final int dp_78_5=0x7f050178;

        public static final int dp_79=0x7f050179;

        public static final int dp_79_5=0x7f05017a;

        public static final int dp_7_5=0x7f050166;

        public static final int dp_8=0x7f05017b;

        public static final int dp_80=0x7f05017d;

        public static final int dp_80_5=0x7f05017e;

        public static final int dp_81=0x7f05017f;

        public static final int dp_81_5=0x7f050180;

        public static final int dp_82=0x7f050181;

        public static final int dp_82_5=0x7f050182;

        public static final int dp_83=0x7f050183;

        public static final int dp_83_5=0x7f050184;

        public static final int dp_84=0x7f050185;

        public static final int dp_84_5=0x7f050186;

        public static final int dp_85=0x7f050187;

        public static final int dp_85_5=0x7f050188;

        public static final int dp_86=0x7f050189;

        public static final int dp_86_5=0x7f05018a;

        public static final int dp_87=0x7f05018b;

        public static final int dp_87_5=0x7f05018c;

        public static final int dp_88=0x7f05018d;

        public static final int dp_88_5=0x7f05018e;

        public static final int dp_89=0x7f05018f;

        public static final int dp_89_5=0x7f050190;

        public static final int dp_8_5=0x7f05017c;

        public static final int dp_9=0x7f050191;

        public static final int dp_90=0x7f050193;

        public static final int dp_90_5=0x7f050194;

        public static final int dp_91=0x7f050195;

        public static final int dp_91_5=0x7f050196;

        public static final int dp_92=0x7f050197;

        public static final int dp_92_5=0x7f050198;

        public static final int dp_93=0x7f050199;

        public static final int dp_93_5=0x7f05019a;

        public static final int dp_94=0x7f05019b;

        public static final int dp_94_5=0x7f05019c;

        public static final int dp_95=0x7f05019d;

        public static final int dp_95_5=0x7f05019e;

        public static final int dp_96=0x7f05019f;

        public static final int dp_96_5=0x7f0501a0;

        public static final int dp_97=0x7f0501a1;

        public static final int dp_97_5=0x7f0501a2;

        public static final int dp_98=0x7f0501a3;

        public static final int dp_98_5=0x7f0501a4;

        public static final int dp_99=0x7f0501a5;

        public static final int dp_99_5=0x7f0501a6;

        public static final int dp_9_5=0x7f050192;

        public static final int dp__0_5=0x7f0501a7;

        public static final int dp__1=0x7f0501a8;

        public static final int dp__10=0x7f0501aa;

        public static final int dp__100=0x7f0501ab;

        public static final int dp__11=0x7f050209;

        public static final int dp__15=0x7f0501ac;

        public static final int dp__1_5=0x7f0501a9;

        public static final int dp__2=0x7f0501ad;

        public static final int dp__2_5=0x7f0501ae;

        public static final int dp__3=0x7f0501af;

        public static final int dp__30=0x7f0501b1;

        public static final int dp__3_5=0x7f0501b0;

        public static final int dp__4=0x7f0501b2;

        public static final int dp__4_5=0x7f0501b3;

        public static final int dp__5=0x7f0501b4;

        public static final int dp__5_5=0x7f0501b5;

        public static final int dp__6=0x7f0501b6;

        public static final int dp__6_5=0x7f0501b7;

        public static final int dp__7=0x7f0501b8;

        public static final int dp__7_5=0x7f0501b9;

        public static final int dp__8=0x7f0501ba;

        public static final int dp__8_5=0x7f0501bb;

        public static final int dp__9=0x7f0501bc;

        public static final int dp__9_5=0x7f0501bd;

        public static final int input_size=0x7f05020a;

        public static final int input_width=0x7f05020b;

        public static final int item_card_about_video=0x7f050000;

        public static final int item_category_bg=0x7f050001;

        public static final int jc_progress_dialog_margin_top=0x7f05020c;

        public static final int jc_volume_dialog_margin_left=0x7f05020d;

        public static final int layout_user_tip=0x7f050002;

        public static final int listitempaly=0x7f05020e;

        public static final int livelesson_heigh=0x7f050003;

        public static final int navigation_cover_height=0x7f050004;

        public static final int navigation_drawer_width=0x7f050005;

        public static final int no_comment_heigth=0x7f050006;

        public static final int pop_list_do_text=0x7f05020f;

        public static final int pop_list_item_height=0x7f050210;

        public static final int pop_list_pop_height=0x7f050211;

        public static final int pop_list_pop_width=0x7f050212;

        public static final int sp_10=0x7f0501be;

        public static final int sp_10_5=0x7f0501bf;

        public static final int sp_11=0x7f0501c0;

        public static final int sp_11_5=0x7f0501c1;

        public static final int sp_12=0x7f0501c2;

        public static final int sp_12_5=0x7f0501c3;

        public static final int sp_13=0x7f0501c4;

        public static final int sp_13_5=0x7f0501c5;

        public static final int sp_14=0x7f0501c6;

        public static final int sp_14_5=0x7f0501c7;

        public static final int sp_15=0x7f0501c8;

        public static final int sp_15_5=0x7f0501c9;

        public static final int sp_16=0x7f0501ca;

        public static final int sp_16_5=0x7f0501cb;

        public static final int sp_17=0x7f0501cc;

        public static final int sp_17_5=0x7f0501cd;

        public static final int sp_18=0x7f0501ce;

        public static final int sp_18_5=0x7f0501cf;

        public static final int sp_19=0x7f0501d0;

        public static final int sp_19_5=0x7f0501d1;

        public static final int sp_20=0x7f0501d2;

        public static final int sp_20_5=0x7f0501d3;

        public static final int sp_21=0x7f0501d4;

        public static final int sp_21_5=0x7f0501d5;

        public static final int sp_22=0x7f0501d6;

        public static final int sp_22_5=0x7f0501d7;

        public static final int sp_23=0x7f0501d8;

        public static final int sp_23_5=0x7f0501d9;

        public static final int sp_24=0x7f0501da;

        public static final int sp_24_5=0x7f0501db;

        public static final int sp_25=0x7f0501dc;

        public static final int sp_25_5=0x7f0501dd;

        public static final int sp_26=0x7f0501de;

        public static final int sp_26_5=0x7f0501df;

        public static final int sp_27=0x7f0501e0;

        public static final int sp_27_5=0x7f0501e1;

        public static final int sp_28=0x7f0501e2;

        public static final int sp_28_5=0x7f0501e3;

        public static final int sp_29=0x7f0501e4;

        public static final int sp_29_5=0x7f0501e5;

        public static final int sp_30=0x7f0501e6;

        public static final int sp_40=0x7f050213;

        public static final int sp_45=0x7f050214;

        public static final int sp_5=0x7f0501e7;

        public static final int sp_5_5=0x7f0501e8;

        public static final int sp_6=0x7f0501e9;

        public static final int sp_6_5=0x7f0501ea;

        public static final int sp_7=0x7f0501eb;

        public static final int sp_70=0x7f050215;

        public static final int sp_75=0x7f050216;

        public static final int sp_7_5=0x7f0501ec;

        public static final int sp_8=0x7f0501ed;

        public static final int sp_8_5=0x7f0501ee;

        public static final int sp_9=0x7f0501ef;

        public static final int sp_9_5=0x7f0501f0;

        public static final int tab_text_size=0x7f050007;

        public static final int video_play_heigh=0x7f050008;

        public static final int vote_answer_item_ver=0x7f050217;

        public static final int vote_answer_tv=0x7f050218;

        public static final int vote_bottom_btn_margin_top=0x7f050219;

        public static final int vote_bottom_btn_padding=0x7f05021a;

        public static final int vote_lv_ver=0x7f05021b;

        public static final int vote_margin_hor=0x7f05021c;

        public static final int vote_question_bottom=0x7f05021d;

        public static final int vote_question_top=0x7f05021e;

        public static final int vote_question_tv=0x7f05021f;

        public static final int vote_receive_margin_ver=0x7f050220;

        public static final int vote_receive_total_join=0x7f050221;

        public static final int vote_select_lenght=0x7f050222;

        public static final int vote_select_size_tv=0x7f050223;

        public static final int vote_select_top_ver=0x7f050224;

        public static final int vote_top_ver=0x7f050225;
    }

    public static final class color {

        public static final int TextColorBlack=0x7f080000;

        public static final int TextColorGray=0x7f080001;

        public static final int TextColorWhite=0x7f080002;

        public static final int ToastBgColor=0x7f080003;

        public static final int abc=0x7f080004;

        public static final int activity_languagetext_a=0x7f080005;

        public static final int activity_languagetext_b=0x7f080006;

        public static final int activity_languagetext_black=0x7f080007;

        public static final int activity_languagetext_c=0x7f080008;

        public static final int activity_languagetext_d=0x7f080009;

        public static final int activity_languagetext_white=0x7f08000a;

        public static final int app_common_titlebar=0x7f08000b;

        public static final int app_content=0x7f08000c;

        public static final int award_jinbi=0x7f08000d;

        public static final int bgColor=0x7f08000e;

        public static final int black=0x7f08000f;

        public static final int btnColor=0x7f080010;

        public static final int c7c7c7=0x7f080011;

        public static final int cbcbcb=0x7f080012;

        public static final int ces=0x7f080013;

        public static final int change_bg=0x7f080014;

        public static final int chat_divide_line=0x7f080015;

        public static final int chat_edit_view=0x7f080016;

        public static final int chat_select_self=0x7f080017;

        public static final int chat_system_message=0x7f080018;

        public static final int chat_view_bg=0x7f080019;

        public static final int commin_index_list_blue=0x7f08001a;

        public static final int commin_index_list_green=0x7f08001b;

        public static final int commin_index_list_red=0x7f08001c;

        public static final int commin_index_list_yellow=0x7f08001d;

        public static final int dialog_tiltle_blue=0x7f08001e;

        public static final int downLoadBackFocus=0x7f08001f;

        public static final int downLoadBackNomal=0x7f080020;

        public static final int downLoadBackPressed=0x7f080021;

        public static final int downLoadTextNomal=0x7f080022;

        public static final int downLoadTextPressed=0x7f080023;

        public static final int good_morningread=0x7f080024;

        public static final int gray_333333=0x7f080025;

        public static final int gray_666666=0x7f080026;

        public static final int gray_999999=0x7f080027;

        public static final int gray_dddddd=0x7f080028;

        public static final int gray_eeebeb=0x7f080029;

        public static final int item_bg=0x7f08002a;

        public static final int item_ly_pop_normal=0x7f08002b;

        public static final int item_ly_pop_press=0x7f08002c;

        public static final int lesson_viewpage_select=0x7f08002d;

        public static final int line_color=0x7f08002e;

        public static final int morning_read_active_text_black=0x7f08002f;

        public static final int myorder_bg=0x7f080030;

        public static final int new_mainhome_title_color=0x7f080031;

        public static final int no_pass_morningread=0x7f080032;

        public static final int pass_morningread=0x7f080033;

        public static final int pay_success=0x7f080034;

        public static final int pop_list_do_line_bg=0x7f080035;

        public static final int pop_list_do_text=0x7f080036;

        public static final int progress=0x7f080037;

        public static final int progress_bg=0x7f080038;

        public static final int progress_no_bg=0x7f080039;

        public static final int progress_yes_bg=0x7f08003a;

        public static final int qa_item_content=0x7f08003b;

        public static final int qa_name_lit_red=0x7f08003c;

        public static final int rank_right_line_color=0x7f08003d;

        public static final int red=0x7f08003e;

        public static final int secondbtntextColor=0x7f08003f;

        public static final int share_score_color1=0x7f080040;

        public static final int share_score_color2=0x7f080041;

        public static final int share_score_color3=0x7f080042;

        public static final int share_score_color4=0x7f080043;

        public static final int student_name_color=0x7f080044;

        public static final int student_rank_line_color=0x7f080045;

        public static final int student_rank_text_color=0x7f080046;

        public static final int teacher_note_cn=0x7f080047;

        public static final int teacher_note_eg=0x7f080048;

        public static final int textColorforCheckBox=0x7f080049;

        public static final int textColorforItemTitle=0x7f08004a;

        public static final int text_color_my_ranking=0x7f08004b;

        public static final int text_select=0x7f08004c;

        public static final int topic_content=0x7f08004d;

        public static final int topic_time=0x7f08004e;

        public static final int transparent=0x7f08004f;

        public static final int umeng_fb_color_btn_normal=0x7f080050;

        public static final int umeng_fb_color_btn_pressed=0x7f080051;

        public static final int very_good_morningread=0x7f080052;

        public static final int vickey_communal_titlebar_tv=0x7f080053;

        public static final int view_bar_reply=0x7f080054;

        public static final int vote_answer_tv=0x7f080055;

        public static final int vote_count_tv=0x7f080056;

        public static final int vote_lv_divide=0x7f080057;

        public static final int vote_receive_total_join=0x7f080058;

        public static final int vote_select_tv=0x7f080059;

        public static final int white=0x7f08005a;

        public static final int white_ffffff=0x7f08005b;
    }

    public static final class attr {

        public static final int max=0x7f010005;

        public static final int riv_border_color=0x7f01000a;

        public static final int riv_border_width=0x7f010009;

        public static final int riv_corner_radius=0x7f010008;

        public static final int riv_mutate_background=0x7f01000b;

        public static final int riv_oval=0x7f01000c;

        public static final int riv_tile_mode=0x7f01000d;

        public static final int riv_tile_mode_x=0x7f01000e;

        public static final int riv_tile_mode_y=0x7f01000f;

        public static final int roundColor=0x7f010000;

        public static final int roundProgressColor=0x7f010001;

        public static final int roundWidth=0x7f010002;

        public static final int textColor=0x7f010003;

        public static final int textSize=0x7f010004;

        public static final int style=0x7f010007;

        public static final int textIsDisplayable=0x7f010006;
    }

    public static final class anim {

        public static final int feekback_progress_anim=0x7f040000;

        public static final int in_bottomtop=0x7f040001;

        public static final int in_from_left=0x7f040002;

        public static final int in_from_right=0x7f040003;

        public static final int in_topbottom=0x7f040004;

        public static final int loading_anim=0x7f040005;

        public static final int new_dync_no=0x7f040006;

        public static final int new_dync_out_to_left=0x7f040007;

        public static final int out_bottomtop=0x7f040008;

        public static final int out_to_left=0x7f040009;

        public static final int out_to_right=0x7f04000a;

        public static final int out_topbottom=0x7f04000b;

        public static final int praise=0x7f04000c;

        public static final int praise_anim=0x7f04000d;

        public static final int read_plus_btn_rot_anim=0x7f04000e;

        public static final int read_plus_btn_rot_anim2=0x7f04000f;

        public static final int single_order=0x7f040010;

        public static final int slide_left_in=0x7f040011;

        public static final int slide_right_out=0x7f040012;
    }
}
