/*
 * Public string constants with content-description values for the app's views.
 * DebugUtils.setDebugContentDescription accepts such a string and applies it only in debug builds.
 * The class holds no state and no logic, only these values. Each value is a lowercase snake_case
 * string, mostly in a kind_subject shape, and no two constants share a value. A view is identified
 * only by the text of its value, so renaming a value changes what a lookup by text will find.
 */
package com.ralvebex.android.utils;

/**
 * Every member is a public static final String set from a literal, so each is a compile-time
 * constant. Java copies such constants into the classes that read them, so a changed value reaches
 * a caller only after that caller is recompiled.
 */
public class DebugContentDescriptions {
    /**
     * This value is the only one without an underscore-separated kind prefix.
     */
    public static final String TOOLBAR = "toolbar";

    /**
     * Front and back each get a separate switcher value and image value, so the two faces of the
     * card can be told apart even when only one is showing.
     */
    public static final String LAYOUT_DASHBOARD = "layout_dashboard";
    public static final String SWITCHER_CARD_FRONT = "switcher_card_front";
    public static final String SWITCHER_CARD_BACK = "switcher_card_back";
    public static final String IMAGE_CARD_FRONT = "image_card_front";
    public static final String IMAGE_CARD_BACK = "image_card_back";

    /**
     * The optional-button values are paired: each button value has a matching title-label value
     * that differs in wording, not only in suffix, so build the pair from both constants rather
     * than adding a suffix.
     */
    public static final String LAYOUT_OPTIONAL_BUTTONS_CONTAINER =
            "layout_optional_buttons_container";
    public static final String BUTTON_OPTIONAL_ONE = "button_optional_one";
    public static final String LABEL_OPTIONAL_BUTTON_ONE_TITLE = "label_optional_button_one_title";
    public static final String BUTTON_OPTIONAL_TWO = "button_optional_two";
    public static final String LABEL_OPTIONAL_BUTTON_TWO_TITLE = "label_optional_button_two_title";
    public static final String BUTTON_DIALOG_TOP = "button_dialog_top";
    public static final String BUTTON_LEFT = "button_left";
    public static final String BUTTON_RIGHT = "button_right";
    public static final String BUTTON_TWO_LINE_BLUE_LARGE = "button_two_line_blue_large";
    public static final String BUTTON_TWO_LINE_PLUS_ICON_BLUE_LARGE =
            "button_two_line_plus_icon_blue_large";

    /**
     * Values for shared navigation and action buttons, then account, contact and help controls;
     * the contact buttons share the button_contact_ prefix, so a prefix match on that text selects
     * all four of them.
     */
    public static final String BUTTON_BACK = "button_back";
    public static final String BUTTON_CLOSE = "button_close";
    public static final String BUTTON_SIGN_UP = "button_sign_up";
    public static final String BUTTON_REGISTER = "button_register";
    public static final String BUTTON_FORGOT_PASSWORD = "button_forgot_password";
    public static final String BUTTON_SHOW_PASSWORD = "button_show_password";
    public static final String BUTTON_CONTACT_SEND_MESSAGE = "button_contact_send_message";
    public static final String BUTTON_CONTACT_PHONE = "button_contact_phone";
    public static final String BUTTON_CONTACT_EMAIL = "button_contact_email";
    public static final String BUTTON_CONTACT_CALL_US = "button_contact_call_us";
    public static final String BUTTON_MANUAL = "button_manual";
    public static final String CONTAINER_PROGRESS = "container_progress";
    public static final String APP_GUIDE = "app_guide";


    /**
     * Free-text input fields use the edit_ prefix, the same prefix used by the form fields further
     * down.
     */
    public static final String EDIT_PASSWORD = "edit_password";
    public static final String EDIT_MESSAGE_BODY = "edit_message_body";
    public static final String EDIT_ENTER_CONTACT_INFO = "edit_enter_contact_info";

    /**
     * Generic title and line labels; they are not tied to a screen, so the same value can appear
     * on several views at once.
     */
    public static final String LABEL_DIALOG_TITLE = "label_dialog_title";
    public static final String LABEL_LINE_ONE = "label_line_one";
    public static final String LABEL_LINE_TWO = "label_line_two";

    /**
     * The label value and the switch value share the remember_me subject but have different kind
     * prefixes, so each one stays unique.
     */
    public static final String LABEL_REMEMBER_ME = "label_remember_me";
    public static final String SWITCH_REMEMBER_ME = "switch_remember_me";

    /**
     * The contact and send-message label values share the label_contact_ and label_send_message_
     * prefixes with no overlap between the two groups.
     */
    public static final String LABEL_CONTACT_US_TITLE = "label_contact_us_title";
    public static final String LABEL_CONTACT_TYPE = "label_contact_type";
    public static final String LABEL_CONTACT_SEND_US_FEEDBACK = "label_contact_send_us_feedback";

    public static final String LABEL_SEND_MESSAGE_REPLY_PROMPT_TITLE =
            "label_send_message_reply_prompt_title";
    public static final String LABEL_SEND_MESSAGE_TITLE = "label_send_message_title";

    /**
     * Row-level values for list items; values such as LABEL_NAME and LABEL_TITLE below carry no
     * screen name, so within a list they repeat on every row.
     */
    public static final String LIST_ITEM_TWO_LINES = "list_item_two_lines";
    public static final String LIST_ITEM_CONDITION_DETAILS_DRUG =
            "list_item_condition_details_drug";

    public static final String LABEL_NAME = "label_name";
    public static final String LABEL_TITLE = "label_title";
    public static final String LABEL_SUBTITLE = "label_subtitle";
    public static final String LABEL_ITEM_NUMBER = "label_item_number";

    /**
     * EDIT_PCN sits among the price and distance labels, apart from the other insurance edit_
     * values further down.
     */
    public static final String EDIT_PCN = "edit_pcn";
    public static final String LABEL_MED_NAME = "label_med_name";
    public static final String LABEL_DISTANCE = "label_distance";
    public static final String LABEL_PRICE = "label_price";

    /**
     * RATING_DRUG is the only value here with the rating_ kind prefix.
     */
    public static final String RATING_DRUG = "rating_drug";
    public static final String LABEL_PRICE_DETAIL = "label_price_detail";
    public static final String LABEL_SECTION_TITLE = "label_section_title";

    /**
     * The three layout_button_ values differ only in their colour suffix.
     */
    public static final String CONTAINER_LIST_DIALOG = "container_list_dialog";
    public static final String LAYOUT_BUTTON_BLUE = "layout_button_blue";
    public static final String LAYOUT_BUTTON_GREEN = "layout_button_green";
    public static final String LAYOUT_BUTTON_RED = "layout_button_red";
    public static final String LABEL_EXTRA_INFO = "label_extra_info";

    /**
     * List, item and item-label values for conditions, kept apart from
     * LIST_ITEM_CONDITION_DETAILS_DRUG above, whose value merely starts with the same text.
     */
    public static final String LABEL_SORT = "label_sort";
    public static final String LIST_CONDITIONS = "list_conditions";
    public static final String LIST_ITEM_CONDITION = "list_item_condition";
    public static final String LABEL_CONDITION_NAME = "label_condition_name";
    public static final String LABEL_CONDITION_SECONDARY_TEXT =
            "label_condition_secondary_text";

    /**
     * Image and icon values, then the insurance and patient form inputs, each input with its own
     * edit_ value.
     */
    public static final String IMAGE_DRUG_LOGO = "image_drug_logo";
    public static final String IMAGE_LOGO = "image_logo";
    public static final String IMAGE_FAVORITE_SMALL = "image_favorite_small";
    public static final String IMAGE_CLEAR = "image_clear";
    public static final String ICON_DOWN_ARROW = "icon_down_arrow";
    public static final String EDIT_BIN = "edit_bin";
    public static final String EDIT_PERSON_CODE = "edit_person_code";
    public static final String EDIT_GROUP = "edit_group";
    public static final String EDIT_ZIP_CODE = "edit_zip_code";
    public static final String EDIT_FIRST_NAME = "edit_first_name";
    public static final String EDIT_LAST_NAME = "edit_last_name";
    public static final String EDIT_MEMBER_ID = "edit_member_id";
    public static final String EDIT_EMAIL = "edit_email";
    public static final String EDIT_BIRTH_DATE = "edit_birth_date";
    public static final String EDIT_GENDER = "edit_gender";
    public static final String EDIT_PATIENT_RELATIONSHIP_CODE = "edit_patient_relationship_code";

    /**
     * The insurance-edit values use the label_insuranceedit_ prefix; the two step values differ
     * only in their last digit.
     */
    public static final String LABEL_INSURANCEEDIT_STEP_1 = "label_insuranceedit_step_1";
    public static final String LABEL_INSURANCEEDIT_STEP_2 = "label_insuranceedit_step_2";
    public static final String LABEL_INSURANCEEDIT_ENTER_YOUR_INSURANCE_INFO =
            "label_insuranceedit_enter_your_insurance_info";
    public static final String LABEL_INSURANCEEDIT_INSURACE_CARD =
            "label_insuranceedit_insurance_card";
    public static final String LABEL_INSURANCEEDIT_PATIENT_INFO =
            "label_insuranceedit_patient_info";
    public static final String LABEL_INSURANCEEDIT_EDIT_TEXT = "label_insuranceedit_edit_text";
    public static final String BUTTON_INFO = "button_info";
    public static final String BUTTON_CAMERA = "button_camera";

    /**
     * One image value and one label value for the tour screen.
     */
    public static final String IMAGE_TOUR_SCREEN = "image_tour_screen";
    public static final String LABEL_TOUR_SCREEN = "label_tour_screen";

    /**
     * The context-menu values differ only in the pharmacy or drug word, matching the list item
     * they belong to.
     */
    public static final String LIST_ITEM_PHARMACY = "list_item_pharmacy";
    public static final String CONTEXT_MENU_FAVORITABLE_PHARMACY_ITEM =
            "context_menu_favoritable_pharmacy_item";

    public static final String CONTEXT_MENU_FAVORITABLE_DRUG_ITEM =
            "context_menu_favoritable_drug_item";
    public static final String IMAGE_ICON = "image_icon";

    /**
     * Values for detail rows, dismiss controls and the two notification containers.
     */
    public static final String CONTAINER_PHARMACY_DETAIL_ROW = "container_pharmacy_detail_row";
    public static final String BUTTON_DISMISS = "button_dismiss";
    public static final String BUTTON_DISMISS_TITLE = "button_dismiss_title";
    public static final String CONTAINER_DRUG_NOTIFICATION = "container_drug_notification";
    public static final String CONTAINER_USER_NOTIFICATION = "container_user_notification";

}
