/*
 * Holds the fixed integer identifiers that the rest of the program uses to name its resources,
 * sorted into static nested holder classes, one per kind. Every value is a literal, so nothing is
 * computed or loaded at runtime and no method is declared anywhere. In all classes but
 * StyleableIds, each value is a full identifier, and every value in one class shares the same
 * upper sixteen bits, such as 0x7f01 for AnimIds and 0x7f06 for DrawableIds. StyleableIds works
 * differently: each int[] there is paired with small index constants that name positions in that
 * array. Callers take both from this one class, so keep the pairs in step.
 */
package com.fenlatec.devtool;

/**
 * Every int field here is static final with a literal initializer, so it is a compile-time
 * constant. Java copies such values into each class that uses them when that class is compiled, so
 * a changed value only reaches callers after they are recompiled too. Being constants, these
 * fields can also serve as switch case labels.
 */
public final class ResourceIds {
    /**
     * Eight consecutive values, 0x7f01000e through 0x7f010015, run in the same order as the
     * alphabetical names. So "in" and "out" entries that sort next to each other differ by exactly
     * one.
     */
    public static final class AnimIds {
        public static final int slide_in_from_bottom = 0x7f01000e;
        public static final int slide_in_from_top = 0x7f01000f;
        public static final int slide_left_in = 0x7f010010;
        public static final int slide_left_out = 0x7f010011;
        public static final int slide_out_to_bottom = 0x7f010012;
        public static final int slide_out_to_top = 0x7f010013;
        public static final int slide_right_in = 0x7f010014;
        public static final int slide_right_out = 0x7f010015;
    }

    /**
     * Values rise strictly in step with the alphabetical order of the names, but they are not
     * contiguous: bigbtn_active is 0x7f06005b while background_tab is 0x7f060059. Arithmetic
     * between two names is only reliable inside the short runs noted below.
     */
    public static final class DrawableIds {
        public static final int background_tab = 0x7f060059;
        public static final int bigbtn_active = 0x7f06005b;
        public static final int bigbtn_hover = 0x7f06005c;
        public static final int bigbtn_normal = 0x7f06005d;
        public static final int bigbtn_onpress = 0x7f06005e;
        public static final int bigbutton_background = 0x7f06005f;
        public static final int btn_active = 0x7f060066;
        public static final int btn_hover = 0x7f060067;
        public static final int btn_normal = 0x7f060068;
        public static final int btn_onpress = 0x7f060069;
        public static final int button_background = 0x7f06006c;
        public static final int default_ptr_flip = 0x7f060096;
        public static final int default_ptr_rotate = 0x7f060097;
        public static final int dotsel = 0x7f0600a4;
        public static final int dotunsel = 0x7f0600a5;
        public static final int file_pick_btn_back_normal = 0x7f0600af;
        public static final int file_pick_btn_back_pressed = 0x7f0600b0;
        public static final int file_pick_btn_normal = 0x7f0600b1;
        public static final int file_pick_btn_press = 0x7f0600b2;
        public static final int file_pick_checkbox_checked_white = 0x7f0600b3;
        public static final int file_pick_checkbox_normal_white = 0x7f0600b4;
        public static final int file_pick_dia_bg = 0x7f0600b5;
        public static final int file_pick_file = 0x7f0600b6;
        public static final int file_pick_folder = 0x7f0600b7;
        public static final int file_pick_line = 0x7f0600b8;
        public static final int frame_loading = 0x7f0600ba;
        public static final int ic_brightness = 0x7f0600d1;
        public static final int ic_empty = 0x7f0600d2;
        public static final int ic_error = 0x7f0600d3;
        public static final int ic_mute = 0x7f0600d5;
        public static final int ic_pause = 0x7f0600d6;
        public static final int ic_play = 0x7f0600d7;
        public static final int ic_pulltorefresh_arrow = 0x7f0600d8;
        public static final int ic_stub = 0x7f0600d9;
        public static final int ic_volume = 0x7f0600da;
        /**
         * Sorting puts icon_refresh_10 right after icon_refresh_1, so icon_refresh_1 + 1 gives
         * 0x7f0600e7, which is icon_refresh_10, not icon_refresh_2 (0x7f0600e8). Code that walks
         * these frames must list them by name, not add an offset to the first.
         */
        public static final int icon_refresh_1 = 0x7f0600e6;
        public static final int icon_refresh_10 = 0x7f0600e7;
        public static final int icon_refresh_2 = 0x7f0600e8;
        public static final int icon_refresh_3 = 0x7f0600e9;
        public static final int icon_refresh_4 = 0x7f0600ea;
        public static final int icon_refresh_5 = 0x7f0600eb;
        public static final int icon_refresh_6 = 0x7f0600ec;
        public static final int icon_refresh_7 = 0x7f0600ed;
        public static final int icon_refresh_8 = 0x7f0600ee;
        public static final int icon_refresh_9 = 0x7f0600ef;
        public static final int indicator_arrow = 0x7f0600fe;
        public static final int indicator_bg_bottom = 0x7f0600ff;
        public static final int indicator_bg_top = 0x7f060100;
        /**
         * The twelve zero-padded names sort in numeric order, and their values are consecutive
         * from 0x7f060107 to 0x7f060112. So loading_01 + (n - 1) yields frame n for n from 1 to
         * 12. For example, n = 12 gives 0x7f060107 + 11 = 0x7f060112, which is loading_12. Any
         * other n falls outside the run.
         */
        public static final int loading_01 = 0x7f060107;
        public static final int loading_02 = 0x7f060108;
        public static final int loading_03 = 0x7f060109;
        public static final int loading_04 = 0x7f06010a;
        public static final int loading_05 = 0x7f06010b;
        public static final int loading_06 = 0x7f06010c;
        public static final int loading_07 = 0x7f06010d;
        public static final int loading_08 = 0x7f06010e;
        public static final int loading_09 = 0x7f06010f;
        public static final int loading_10 = 0x7f060110;
        public static final int loading_11 = 0x7f060111;
        public static final int loading_12 = 0x7f060112;
        public static final int my_seek_thumb = 0x7f060145;
        public static final int progress_horizontal = 0x7f06016d;
        public static final int progress_indeterminate_horizontal = 0x7f06016e;
        public static final int progressbar_indeterminate1 = 0x7f060170;
        public static final int progressbar_indeterminate2 = 0x7f060171;
        public static final int progressbar_indeterminate3 = 0x7f060172;
        public static final int pull_refresh_frame_loading = 0x7f060173;
        /**
         * The ten frames are consecutive, 0x7f060174 through 0x7f06017d, so
         * pull_refresh_image_frame_01 + (n - 1) reaches frame n for n from 1 to 10. The zero
         * padding keeps _10 last, unlike the icon_refresh run above.
         */
        public static final int pull_refresh_image_frame_01 = 0x7f060174;
        public static final int pull_refresh_image_frame_02 = 0x7f060175;
        public static final int pull_refresh_image_frame_03 = 0x7f060176;
        public static final int pull_refresh_image_frame_04 = 0x7f060177;
        public static final int pull_refresh_image_frame_05 = 0x7f060178;
        public static final int pull_refresh_image_frame_06 = 0x7f060179;
        public static final int pull_refresh_image_frame_07 = 0x7f06017a;
        public static final int pull_refresh_image_frame_08 = 0x7f06017b;
        public static final int pull_refresh_image_frame_09 = 0x7f06017c;
        public static final int pull_refresh_image_frame_10 = 0x7f06017d;
        public static final int seekbar_buffer_vp = 0x7f06018f;
        public static final int seekbar_played_vp = 0x7f060190;
        public static final int seekbar_total_vp = 0x7f060191;
        public static final int seekthumb_active = 0x7f060192;
        public static final int seekthumb_hover = 0x7f060193;
        public static final int seekthumb_normal = 0x7f060194;
        public static final int seekthumb_onpress = 0x7f060195;
        public static final int selector_file_pick_btn = 0x7f060196;
        public static final int selector_file_pick_btn_back = 0x7f060197;
        public static final int selector_sortable_title = 0x7f060198;
        public static final int sidebar_background = 0x7f0601bd;
        public static final int sortable_thead = 0x7f0601ce;
        public static final int sortable_thead_press = 0x7f0601cf;
        public static final int star_dark = 0x7f0601de;
        public static final int star_level_check_bar = 0x7f0601df;
        public static final int star_light = 0x7f0601e0;
        public static final int thumb_background = 0x7f0601e5;
        public static final int vertbar = 0x7f0601eb;
        public static final int volthumb_active = 0x7f0601ec;
        public static final int volthumb_hover = 0x7f0601ed;
        public static final int volthumb_normal = 0x7f0601ee;
        public static final int volthumb_onpress = 0x7f0601ef;
    }

    /**
     * Every value in this class starts with 0x7f09, which sets it apart from the ids in every
     * other nested class.
     */
    public static final class LayoutIds {
        public static final int file_picker_dialog = 0x7f09005f;
        public static final int file_picker_dialog_listitem = 0x7f090060;
        /**
         * This fullscreen is distinct from ViewIds.fullscreen (0x7f0700cd). The two names only
         * coexist because each sits in its own nested class, so callers must always qualify the
         * name with its class.
         */
        public static final int fullscreen = 0x7f090072;
        public static final int media_controller = 0x7f090082;
        public static final int pull_refresh_listview_footer = 0x7f090095;
        public static final int pull_refresh_listview_header = 0x7f090096;
        public static final int pull_to_refresh_header = 0x7f090097;
        public static final int pull_to_refresh_header_horizontal = 0x7f090098;
        public static final int pull_to_refresh_header_vertical = 0x7f090099;
        public static final int status_bar_ongoing_event_progress_bar = 0x7f0900b2;
    }

    /**
     * Names starting with an uppercase letter sort before lowercase ones, so the VideoView_
     * entries hold the lowest values, starting at 0x7f0c0000. The rest rise with the alphabetical
     * order of the names.
     */
    public static final class StringIds {
        public static final int VideoView_error_button = 0x7f0c0000;
        public static final int VideoView_error_text_invalid_progressive_playback = 0x7f0c0001;
        public static final int VideoView_error_text_unknown = 0x7f0c0002;
        public static final int VideoView_error_title = 0x7f0c0003;
        public static final int app_name = 0x7f0c00b5;
        public static final int button_cancel_download = 0x7f0c00d5;
        public static final int button_queue_for_wifi = 0x7f0c00d6;
        public static final int button_start_now = 0x7f0c00d7;
        public static final int cancel_running_download = 0x7f0c00d9;
        public static final int delete_download = 0x7f0c00fa;
        public static final int deselect_all = 0x7f0c00fb;
        public static final int dialog_cannot_resume = 0x7f0c00fc;
        public static final int dialog_failed_body = 0x7f0c00fd;
        public static final int dialog_file_already_exists = 0x7f0c00fe;
        public static final int dialog_file_missing_body = 0x7f0c00ff;
        public static final int dialog_insufficient_space_on_cache = 0x7f0c0100;
        public static final int dialog_insufficient_space_on_external = 0x7f0c0101;
        public static final int dialog_media_not_found = 0x7f0c0102;
        public static final int dialog_paused_body = 0x7f0c0103;
        public static final int dialog_queued_body = 0x7f0c0104;
        public static final int dialog_running_body = 0x7f0c0105;
        public static final int dialog_title_not_available = 0x7f0c0106;
        public static final int dialog_title_queued_body = 0x7f0c0107;
        public static final int download_error = 0x7f0c0108;
        public static final int download_menu_sort_by_date = 0x7f0c0109;
        public static final int download_menu_sort_by_size = 0x7f0c010a;
        public static final int download_no_application_title = 0x7f0c010b;
        public static final int download_paused = 0x7f0c010c;
        public static final int download_queued = 0x7f0c010d;
        public static final int download_running = 0x7f0c010e;
        public static final int download_success = 0x7f0c010f;
        public static final int download_title = 0x7f0c0110;
        public static final int download_unknown_title = 0x7f0c0111;
        public static final int keep_queued_download = 0x7f0c0126;
        public static final int missing_title = 0x7f0c0139;
        public static final int no_downloads = 0x7f0c013f;
        public static final int notification_download_complete = 0x7f0c0140;
        public static final int notification_download_failed = 0x7f0c0141;
        public static final int notification_filename_extras = 0x7f0c0142;
        public static final int notification_filename_separator = 0x7f0c0143;
        public static final int notification_need_wifi_for_size = 0x7f0c0144;
        public static final int pause_download = 0x7f0c0145;
        public static final int permdesc_accessAllDownloads = 0x7f0c0146;
        public static final int permdesc_downloadCacheNonPurgeable = 0x7f0c0147;
        public static final int permdesc_downloadCompletedIntent = 0x7f0c0148;
        public static final int permdesc_downloadManager = 0x7f0c0149;
        public static final int permdesc_downloadManagerAdvanced = 0x7f0c014a;
        public static final int permlab_accessAllDownloads = 0x7f0c014b;
        public static final int permlab_downloadCacheNonPurgeable = 0x7f0c014c;
        public static final int permlab_downloadCompletedIntent = 0x7f0c014d;
        public static final int permlab_downloadManager = 0x7f0c014e;
        public static final int permlab_downloadManagerAdvanced = 0x7f0c014f;
        public static final int remove_download = 0x7f0c0150;
        public static final int resume_download = 0x7f0c0151;
        public static final int retry_download = 0x7f0c0152;
        public static final int wifi_recommended_body = 0x7f0c0184;
        public static final int wifi_recommended_title = 0x7f0c0185;
        public static final int wifi_required_body = 0x7f0c0186;
        public static final int wifi_required_title = 0x7f0c0187;
        public static final int xlistview_footer_hint_nomoredata = 0x7f0c0188;
        public static final int xlistview_footer_hint_normal = 0x7f0c0189;
        public static final int xlistview_footer_hint_ready = 0x7f0c018a;
        public static final int xlistview_header_hint_loading = 0x7f0c018b;
        public static final int xlistview_header_hint_normal = 0x7f0c018c;
        public static final int xlistview_header_hint_ready = 0x7f0c018d;
        public static final int xlistview_header_last_time = 0x7f0c018e;
        public static final int xlistview_refresh_finish = 0x7f0c018f;
    }

    /**
     * Each group pairs one int[] with a set of index constants named after it. An index constant
     * is a position in its own array, not an identifier. The arrays are in ascending order, and
     * the index constants follow that array order rather than their own alphabetical order.
     * Reordering or inserting an array element therefore means renumbering every index constant
     * after it.
     */
    public static final class StyleableIds {
        /**
         * Worked check for this group: index 0 is fadingEdgeLength and holds 0x010100e0, index 1
         * is divider (0x01010129), index 2 is requiresFadingEdge (0x010103a5), and index 3 is
         * dividerWidth (0x7f02005f). The android_-prefixed names map to elements beginning 0x0101,
         * and the unprefixed one maps to an element beginning 0x7f02.
         */
        public static final int HorizontalListView_android_divider = 0x00000001;
        public static final int HorizontalListView_android_fadingEdgeLength = 0x00000000;
        public static final int HorizontalListView_android_requiresFadingEdge = 0x00000002;
        public static final int HorizontalListView_dividerWidth = 0x00000003;
        /**
         * Four elements, so the valid indices for this array are 0 to 3.
         */
        public static final int[] HorizontalListView = {
            0x010100e0, 0x01010129, 0x010103a5, 0x7f02005f
        };
        /**
         * Index values rise 0 to 0x0a in the same order as the names here, matching the eleven
         * elements of the array below.
         */
        public static final int PagerSlidingTabStrip_dividPadding = 0x00000000;
        public static final int PagerSlidingTabStrip_dividerColor = 0x00000001;
        public static final int PagerSlidingTabStrip_indicatorColor = 0x00000002;
        public static final int PagerSlidingTabStrip_indicatorHeight = 0x00000003;
        public static final int PagerSlidingTabStrip_scrollOffset = 0x00000004;
        public static final int PagerSlidingTabStrip_shouldExpand = 0x00000005;
        public static final int PagerSlidingTabStrip_tabBackground = 0x00000006;
        public static final int PagerSlidingTabStrip_tabPaddingLeftRight = 0x00000007;
        public static final int PagerSlidingTabStrip_textAllCap = 0x00000008;
        public static final int PagerSlidingTabStrip_underlineColor = 0x00000009;
        public static final int PagerSlidingTabStrip_underlineHeight = 0x0000000a;
        /**
         * Eleven elements, valid indices 0 to 10. Using an index from another group, such as
         * PullToRefresh_ptrSubHeaderTextAppearance (22), to read this array would throw
         * ArrayIndexOutOfBoundsException.
         */
        public static final int[] PagerSlidingTabStrip = {
            0x7f020059, 0x7f02005b, 0x7f020077, 0x7f020078, 0x7f0200b5, 0x7f0200c0,
            0x7f0200d6, 0x7f0200d7, 0x7f0200d8, 0x7f0200f6, 0x7f0200f7
        };
        /**
         * The index values here show that array order, not name order, rules.
         * ProgressBar_android_max is 2 because 0x01010136 is the third-smallest element, while
         * maxWidth is 0 and minHeight is 7.
         */
        public static final int ProgressBar_android_max = 0x00000002;
        public static final int ProgressBar_android_maxHeight = 0x00000001;
        public static final int ProgressBar_android_maxWidth = 0x00000000;
        public static final int ProgressBar_android_minHeight = 0x00000007;
        public static final int ProgressBar_android_minWidth = 0x00000006;
        public static final int ProgressBar_android_progress = 0x00000003;
        public static final int ProgressBar_android_progressDrawable = 0x00000005;
        public static final int ProgressBar_android_secondaryProgress = 0x00000004;
        /**
         * Eight elements, indices 0 to 7, all beginning with 0x0101, matching the android_ prefix
         * on every index name in this group.
         */
        public static final int[] ProgressBar = {
            0x0101011f, 0x01010120, 0x01010136, 0x01010137, 0x01010138, 0x0101013c,
            0x0101013f, 0x01010140
        };
        /**
         * These indices, like the SlidingMenu ones below, are written in decimal rather than hex.
         * The value is what counts, so 10 here equals 0x0000000a in
         * PagerSlidingTabStrip_underlineHeight.
         */
        public static final int PullToRefresh_adapterViewBackground = 0;
        public static final int PullToRefresh_headerBackground = 1;
        public static final int PullToRefresh_headerTextColor = 2;
        public static final int PullToRefresh_mode = 3;
        public static final int PullToRefresh_ptrAdapterViewBackground = 4;
        public static final int PullToRefresh_ptrAnimationStyle = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 9;
        public static final int PullToRefresh_ptrDrawableTop = 10;
        public static final int PullToRefresh_ptrHeaderBackground = 11;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 12;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 13;
        public static final int PullToRefresh_ptrHeaderTextColor = 14;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 15;
        public static final int PullToRefresh_ptrMode = 16;
        public static final int PullToRefresh_ptrOverScroll = 17;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 18;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 19;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 20;
        public static final int PullToRefresh_ptrShowIndicator = 21;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 22;
        /**
         * Twenty-three elements, indices 0 to 22. After the first four, the elements from
         * 0x7f02009c to 0x7f0200ae are consecutive, so indices 4 to 22 line up with one-step
         * increases in element value.
         */
        public static final int[] PullToRefresh = {
            0x7f020022, 0x7f02006d, 0x7f02006e, 0x7f02008b, 0x7f02009c, 0x7f02009d,
            0x7f02009e, 0x7f02009f, 0x7f0200a0, 0x7f0200a1, 0x7f0200a2, 0x7f0200a3,
            0x7f0200a4, 0x7f0200a5, 0x7f0200a6, 0x7f0200a7, 0x7f0200a8, 0x7f0200a9,
            0x7f0200aa, 0x7f0200ab, 0x7f0200ac, 0x7f0200ad, 0x7f0200ae
        };
        /**
         * Two elements, so only 0 and 1 are valid with this array.
         */
        public static final int SeekBar_android_thumb = 0x00000000;
        public static final int SeekBar_android_thumbOffset = 0x00000001;
        /**
         * Element 0 (0x01010142) answers to SeekBar_android_thumb, and element 1 (0x01010143)
         * answers to SeekBar_android_thumbOffset.
         */
        public static final int[] SeekBar = {
            0x01010142, 0x01010143
        };
        /**
         * Index values 0 to 13 match the fourteen elements of the SlidingMenu array, in ascending
         * element order.
         */
        public static final int SlidingMenu_behindOffset = 0;
        public static final int SlidingMenu_behindScrollScale = 1;
        public static final int SlidingMenu_behindWidth = 2;
        public static final int SlidingMenu_fadeDegree = 3;
        public static final int SlidingMenu_fadeEnabled = 4;
        public static final int SlidingMenu_selectorDrawable = 5;
        public static final int SlidingMenu_selectorEnabled = 6;
        public static final int SlidingMenu_shadowDrawable = 7;
        public static final int SlidingMenu_shadowWidth = 8;
        public static final int SlidingMenu_slideMode = 9;
        public static final int SlidingMenu_touchModeAbove = 10;
        public static final int SlidingMenu_touchModeBehind = 11;
        public static final int SlidingMenu_viewAbove = 12;
        public static final int SlidingMenu_viewBehind = 13;
        /**
         * Fourteen ascending elements. Several share a short consecutive run, such as 0x7f020031
         * to 0x7f020033 at indices 0 to 2, but other steps skip values, so no index can be derived
         * from an element by subtraction.
         */
        public static final int[] SlidingMenu = {
            0x7f020031, 0x7f020032, 0x7f020033, 0x7f020069, 0x7f02006a,
            0x7f0200bc, 0x7f0200bd, 0x7f0200be, 0x7f0200bf, 0x7f0200c5,
            0x7f0200f3, 0x7f0200f4, 0x7f0200f8, 0x7f0200f9
        };
        /**
         * The smallest group: a one-element array whose only valid index is 0. The value 0 also
         * appears as the first index in most other groups, which is why an index constant means
         * nothing without the array it was declared next to.
         */
        public static final int Theme_android_disabledAlpha = 0x00000000;
        public static final int[] Theme = {
            0x01010033
        };
    }

    /**
     * Every value starts with 0x7f07 and rises with the alphabetical order of the names. Some
     * short names, such as left, right, none and margin, share this class with longer prefixed
     * names, and lookups go by the exact field name.
     */
    public static final class ViewIds {
        public static final int appIcon = 0x7f070026;
        public static final int brightness = 0x7f070050;
        public static final int brightnessBar = 0x7f070051;
        public static final int brightnessView = 0x7f070052;
        public static final int description = 0x7f070073;
        public static final int file_picker_dialog_back = 0x7f0700b9;
        public static final int file_picker_dialog_cancel = 0x7f0700ba;
        public static final int file_picker_dialog_listitem_txt_name = 0x7f0700bb;
        public static final int file_picker_dialog_listview = 0x7f0700bc;
        public static final int file_picker_dialog_ok = 0x7f0700bd;
        public static final int file_picker_dialog_txt_path = 0x7f0700be;
        public static final int file_pikcer_dialog_listitem_img_select = 0x7f0700bf;
        public static final int file_pikcer_dialog_listitem_img_type = 0x7f0700c0;
        public static final int fl_inner = 0x7f0700cb;
        /**
         * Shares its name with LayoutIds.fullscreen but holds a different value, 0x7f0700cd
         * against 0x7f090072. Passing the wrong one where the other kind is expected compiles
         * fine, since both are plain ints.
         */
        public static final int fullscreen = 0x7f0700cd;
        public static final int gridview = 0x7f0700d0;
        public static final int head_arrowImageView = 0x7f0700da;
        public static final int head_contentLayout = 0x7f0700db;
        public static final int head_lastUpdatedTextView = 0x7f0700dc;
        public static final int head_progressBar = 0x7f0700dd;
        public static final int head_tipsTextView = 0x7f0700de;
        public static final int left = 0x7f07015b;
        public static final int leftButtons = 0x7f07015c;
        public static final int margin = 0x7f07017a;
        public static final int mediacontroller_progress = 0x7f07017c;
        public static final int mute = 0x7f0701ae;
        public static final int none = 0x7f0701d9;
        public static final int pause = 0x7f0701f0;
        public static final int paused_text = 0x7f0701f1;
        public static final int progress_bar = 0x7f0701fc;
        public static final int progress_text = 0x7f0701ff;
        public static final int pull_to_refresh_bg = 0x7f070204;
        public static final int pull_to_refresh_image = 0x7f070205;
        public static final int pull_to_refresh_progress = 0x7f070206;
        public static final int pull_to_refresh_sub_text = 0x7f070207;
        public static final int pull_to_refresh_text = 0x7f070208;
        public static final int pull_to_refresh_time_text = 0x7f070209;
        public static final int relativeLayout = 0x7f07020f;
        public static final int right = 0x7f070227;
        public static final int rightButtons = 0x7f070228;
        public static final int scrollview = 0x7f07022f;
        public static final int selected_view = 0x7f070261;
        public static final int title = 0x7f070347;
        public static final int videoContainer = 0x7f07035b;
        public static final int volume = 0x7f07035d;
        public static final int volumeBar = 0x7f07035e;
        public static final int volumeView = 0x7f07035f;
        public static final int webview = 0x7f070362;
        /**
         * The xlistview_ entries from here to the end are consecutive, 0x7f070366 through
         * 0x7f07036f. Their alphabetical order puts the footer_ names before the header_ names.
         */
        public static final int xlistview_footer_content = 0x7f070366;
        public static final int xlistview_footer_hint_textview = 0x7f070367;
        public static final int xlistview_footer_progressbar = 0x7f070368;
        public static final int xlistview_header_arrow = 0x7f070369;
        public static final int xlistview_header_bg = 0x7f07036a;
        public static final int xlistview_header_content = 0x7f07036b;
        public static final int xlistview_header_hint_textview = 0x7f07036c;
        public static final int xlistview_header_progressbar = 0x7f07036d;
        public static final int xlistview_header_text = 0x7f07036e;
        public static final int xlistview_header_time = 0x7f07036f;
    }
}
