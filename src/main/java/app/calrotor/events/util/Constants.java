/*
 * Shared compile-time keys: intent actions, bundle argument and saved-state keys, request and
 * loader ids, image file naming parts and a settings screen key.
 */
package app.calrotor.events.util;

public interface Constants {

    String ARG_SCREEN = "screen";

    int SETTING_HOUR_MIN = 1;
    int SETTING_HOUR_MAX = 12;

    //NOTIFICATIONS
    String INTENT_ACTION_NOTIFY = "intent_action_notify";
    String INTENT_ACTION_DELETE = "intent_action_delete";
    String INTENT_ACTION_EXACT_POSTFIX = "_ex";

    /**
     * Argument keys go into Bundles such as DialogFragment arguments. The delete dialog, for
     * instance, stores ARG_ID and ARG_EXIT_ON_BACK.
     */
    String ARG_ID = "arg_id";
    String ARG_EXIT_ON_BACK = "arg_exit_on_back";
    String ARG_REVEAL = "arg_reveal";
    String ARG_EXACT = "arg_exact";
    String ARG_EVENT_ICON_LEFT = "arg_event_icon_left";
    String ARG_EVENT_ICON_TOP = "arg_event_icon_top";
    String ARG_EVENT_ICON_HEIGHT = "arg_event_icon_height";
    String ARG_TITLE = "arg_title";
    String ARG_IMAGE_FILE = "arg_image_file";

    String STATE_EVENT_TYPE = "state_event_type";
    String STATE_EVENT_POSITION = "state_event_position";
    String STATE_ORIENTATION = "state_orientation";
    String STATE_LAST_FIRST_VISIBLE_ITEM = "state_last_first_visible_item";
    String STATE_DATE = "state_date";
    String STATE_IS_NOTIFICATION_SETTINGS_EXPANDED = "state_is_notification_settings_expanded";
    String STATE_IMAGE_FILE = "state_image_file";

    /**
     * The two request codes differ, so one result callback can tell an import result from an image
     * pick.
     */
    int REQUEST_CODE_IMPORT = 1;
    int REQUEST_CODE_CHOOSE_IMAGE = 2;

    int LOADER_EVENTS = 1;

    String IMAGES_FOLDER = "Images";
    String IMAGE_FILE_PREFIX = "event_";
    String IMAGE_TEMP_FILE_NAME = "event_temp";
    String EXT_PNG = ".png";

    String SETTING_SCREEN_NOTIFICATION_DEFAULTS = "notification_defaults";
}
