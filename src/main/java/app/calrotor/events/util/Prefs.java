/*
 * Wraps the PrefUtils key-value store with typed getters and setters for notification time,
 * default notification flags, widget id lists, widget theme and first-start and grid-layout flags.
 * Keys are resolved from string resources when the class loads, so Res must be usable before Prefs
 * is first touched. Notification time is stored as text such as "8:00" and split into hour and
 * minute on read. Widget ids for each widget kind are kept as one comma-separated string that
 * getWidgetIds parses and putWidgetId and removeWidgetId rewrite. The grid flag is cached in a
 * static field after its first read.
 */
package app.calrotor.events.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import app.calrotor.events.R;
import app.calrotor.events.util.common.PrefUtils;
import app.calrotor.events.util.common.Res;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Prefs {

    /**
     * These keys are resolved once, during static initialisation, from string resources.
     */
    public static final String KEY_NOTIFICATION_TIME = Res.getString(R.string.pref_notification_time);
    public static final String KEY_NOTIF_DEFAULTS_DAYS_BEFORE_1 = Res.getString(R.string.pref_notification_defaults_days_before_1);
    public static final String KEY_NOTIF_DEFAULTS_DAYS_BEFORE_3 = Res.getString(R.string.pref_notification_defaults_days_before_3);
    public static final String KEY_NOTIF_DEFAULTS_DAYS_BEFORE_5 = Res.getString(R.string.pref_notification_defaults_days_before_5);
    public static final String KEY_NOTIF_DEFAULTS_DAYS_BEFORE_7 = Res.getString(R.string.pref_notification_defaults_days_before_7);
    public static final String KEY_NOTIF_DEFAULTS_QUIET = Res.getString(R.string.pref_notification_defaults_quiet);
    public static final String KEY_NOTIF_DEFAULTS_IMPORTANT = Res.getString(R.string.pref_notification_defaults_important);
    public static final String KEY_SINGLE_WIDGET_IDS = Res.getString(R.string.pref_single_widget_ids);
    public static final String KEY_THREE_WIDGET_IDS = Res.getString(R.string.pref_three_widget_ids);
    public static final String KEY_LIST_WIDGET_IDS = Res.getString(R.string.pref_list_widget_ids);
    public static final String KEY_WIDGET_THEME = Res.getString(R.string.pref_widget_theme);
    public static final String KEY_HAS_NOTIFICATIONS = Res.getString(R.string.pref_has_notifications);
    public static final String KEY_FIRST_START = Res.getString(R.string.pref_first_start);
    public static final String KEY_EVENTS_LIST_AS_GRID = Res.getString(R.string.pref_events_list_as_grid);
    /**
     * Null means not yet read; only isEventsListAsGrid and setEventsListAsGrid touch it.
     */
    private static Boolean isEventsListAsGrid;

    private Prefs() {
    }

    @NonNull
    public static String getNotificationTime() {
        // An unset value falls back to "8:00".
        return PrefUtils.getString(KEY_NOTIFICATION_TIME, "8:00");
    }

    public static int getNotificationTimeHour() {
        // 8 is kept when there is no colon or the hour part is no number: "21:30" gives 21, "abc"
        // gives 8.
        int hour = 8;
        String time = getNotificationTime();
        if (!TextUtils.isEmpty(time) && time.contains(Strings.COLON)) {
            String h = time.substring(0, time.indexOf(Strings.COLON));
            try {
                hour = Integer.parseInt(h);
            } catch (NumberFormatException ignored) {
            }
        }
        return hour;
    }

    public static int getNotificationTimeMinute() {
        int minute = 0;
        String time = getNotificationTime();
        if (!TextUtils.isEmpty(time) && time.contains(Strings.COLON)) {
            // Everything after the first colon is parsed: "8:05" gives 5, while "8:" parses an
            // empty string, throws, and leaves 0.
            String m = time.substring(time.indexOf(Strings.COLON) + 1);
            try {
                minute = Integer.parseInt(m);
            } catch (NumberFormatException ignored) {
            }
        }
        return minute;
    }

    public static void setNotificationTime(@NonNull String time) {
        PrefUtils.put(KEY_NOTIFICATION_TIME, time);
    }

    public static boolean isNotificationSettingsDefaultsDaysBefore1() {
        // All six default notification flags read false until set.
        return PrefUtils.getBool(KEY_NOTIF_DEFAULTS_DAYS_BEFORE_1, false);
    }

    public static boolean isNotificationSettingsDefaultsDaysBefore3() {
        return PrefUtils.getBool(KEY_NOTIF_DEFAULTS_DAYS_BEFORE_3, false);
    }

    public static boolean isNotificationSettingsDefaultsDaysBefore5() {
        return PrefUtils.getBool(KEY_NOTIF_DEFAULTS_DAYS_BEFORE_5, false);
    }

    public static boolean isNotificationSettingsDefaultsDaysBefore7() {
        return PrefUtils.getBool(KEY_NOTIF_DEFAULTS_DAYS_BEFORE_7, false);
    }

    public static boolean isNotificationSettingsDefaultsQuiet() {
        return PrefUtils.getBool(KEY_NOTIF_DEFAULTS_QUIET, false);
    }

    public static boolean isNotificationSettingsDefaultsImportant() {
        return PrefUtils.getBool(KEY_NOTIF_DEFAULTS_IMPORTANT, false);
    }

    @Nullable
    private static int[] getWidgetIds(String key) {
        // A missing or empty value, or any part that is no number, makes the whole result null:
        // "3,7,12" gives [3, 7, 12], while "3,,5" fails on the empty middle part and returns null.
        String widgetIds = PrefUtils.getString(key, null);
        int[] result;
        if (!TextUtils.isEmpty(widgetIds)) {
            try {
                if (widgetIds.contains(Strings.COMMA)) {
                    String[] textIds = widgetIds.split(Strings.COMMA);
                    result = new int[textIds.length];
                    for (int i = 0; i < textIds.length; i++) {
                        result[i] = Integer.parseInt(textIds[i]);
                    }
                } else {
                    result = new int[]{Integer.parseInt(widgetIds)};
                }
            } catch (NumberFormatException ignored) {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Appends the id only when it is not already stored: with "3,7", adding 7 changes nothing and
     * adding 9 stores "3,7,9".
     */
    private static void putWidgetId(int id, String key) {
        String widgetId = String.valueOf(id);
        String widgetIds = PrefUtils.getString(key, null);
        String widgetIdsToStore;
        // An empty or unset list simply becomes the single id.
        if (TextUtils.isEmpty(widgetIds)) {
            widgetIdsToStore = widgetId;
        } else if (widgetIds.contains(Strings.COMMA)) {
            String[] ids = widgetIds.split(Strings.COMMA);
            for (String s : ids) {
                if (s.equals(widgetId)) {
                    return;
                }
            }
            String[] idsToStore = new String[ids.length + 1];
            System.arraycopy(ids, 0, idsToStore, 0, ids.length);
            idsToStore[ids.length] = widgetId;
            widgetIdsToStore = TextUtils.join(Strings.COMMA, idsToStore);
        } else {
            // Without a comma the stored value is one id, so it is compared as a whole string.
            if (widgetIds.equals(widgetId)) {
                return;
            } else {
                widgetIdsToStore = widgetIds + Strings.COMMA + widgetId;
            }
        }
        PrefUtils.put(key, widgetIdsToStore);
    }

    /**
     * Rebuilds the list without every matching entry, then strips the trailing comma: removing 7
     * from "3,7,9" builds "3,9," and stores "3,9".
     */
    private static void removeWidgetId(int id, String key) {
        String widgetId = String.valueOf(id);
        String widgetIds = PrefUtils.getString(key, null);
        if (!TextUtils.isEmpty(widgetIds)) {
            if (widgetIds.contains(Strings.COMMA)) {
                String[] ids = widgetIds.split(Strings.COMMA);
                StringBuilder builder = new StringBuilder();
                for (String s : ids) {
                    if (!s.equals(widgetId)) {
                        builder.append(s).append(Strings.COMMA);
                    }
                }
                String widgetIdsToStore = builder.toString();
                // If every entry matched, as when removing 5 from "5,5", the builder is empty and
                // an empty string is stored.
                if (widgetIdsToStore.endsWith(Strings.COMMA)) {
                    widgetIdsToStore = widgetIdsToStore.substring(0, widgetIdsToStore.lastIndexOf(Strings.COMMA));
                }
                PrefUtils.put(key, widgetIdsToStore);
            } else if (widgetIds.equals(widgetId)) {
                PrefUtils.put(key, "");
            }
        }
    }

    @Nullable
    public static int[] getSingleWidgetIds() {
        return getWidgetIds(KEY_SINGLE_WIDGET_IDS);
    }

    @Nullable
    public static int[] getThreeWidgetIds() {
        return getWidgetIds(KEY_THREE_WIDGET_IDS);
    }

    @Nullable
    public static int[] getListWidgetIds() {
        return getWidgetIds(KEY_LIST_WIDGET_IDS);
    }

    public static void putListWidgetId(int id) {
        putWidgetId(id, KEY_LIST_WIDGET_IDS);
    }

    public static void putThreeWidgetId(int id) {
        putWidgetId(id, KEY_THREE_WIDGET_IDS);
    }

    public static void putSingleWidgetId(int id) {
        putWidgetId(id, KEY_SINGLE_WIDGET_IDS);
    }

    public static void removeListWidgetId(int id) {
        removeWidgetId(id, KEY_LIST_WIDGET_IDS);
    }

    /**
     * Works on the three-widget list key.
     */
    public static void removeWidgetId(int id) {
        removeWidgetId(id, KEY_THREE_WIDGET_IDS);
    }

    public static void setWidgetTheme(@WidgetTheme String theme) {
        PrefUtils.put(KEY_WIDGET_THEME, theme);
    }

    public static
    @WidgetTheme
    String getWidgetTheme() {
        // DARK is returned when no theme was ever stored.
        return PrefUtils.getString(KEY_WIDGET_THEME, WidgetTheme.DARK);
    }

    public static void setHasNotifications(boolean has) {
        PrefUtils.put(KEY_HAS_NOTIFICATIONS, has);
    }

    public static boolean hasNotifications() {
        return PrefUtils.getBool(KEY_HAS_NOTIFICATIONS, false);
    }

    public static boolean isFirstStart() {
        // Reads true until setIsFirstStart(false) is called.
        return PrefUtils.getBool(KEY_FIRST_START, true);
    }

    public static void setIsFirstStart(boolean isFirstStart) {
        PrefUtils.put(KEY_FIRST_START, isFirstStart);
    }

    public static boolean isEventsListAsGrid() {
        // Read from storage once; afterwards only setEventsListAsGrid updates this cached value.
        if (isEventsListAsGrid == null) {
            isEventsListAsGrid = PrefUtils.getBool(KEY_EVENTS_LIST_AS_GRID, false);
        }
        return isEventsListAsGrid;
    }

    public static void setEventsListAsGrid(boolean isEventsListAsGrid) {
        // The cache and the stored value are set together so later reads agree.
        Prefs.isEventsListAsGrid = isEventsListAsGrid;
        PrefUtils.put(KEY_EVENTS_LIST_AS_GRID, isEventsListAsGrid);
    }

    /**
     * SOURCE retention means only lint checks callers; the stored values are these plain strings.
     */
    @StringDef({WidgetTheme.DARK, WidgetTheme.LIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WidgetTheme {
        String DARK = "dark";
        String LIGHT = "light";
    }
}
