/*
 * Collects what the app knows about its five event types (short codes, localized names and
 * descriptions, pronouns, icons and name input types) and the date arithmetic built on them.
 * Strings are loaded into static fields when the class loads and again on reloadStrings, while
 * icons are decoded lazily on first request and kept in static fields. getStatus classifies a
 * stored date against today, and getEventDaysLeft, getEventNumber and the two setup methods turn
 * that status into numbers and captions on TextViews. parseEventsCursor ties these together by
 * reading database rows into Event objects, computing status and days left for each, and grouping
 * them by status.
 */
package app.calrotor.events.util;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.text.InputType;
import android.widget.TextView;

import app.calrotor.events.App;
import app.calrotor.events.R;
import app.calrotor.events.database.Tables;
import app.calrotor.events.util.common.Res;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class Events {

    /**
     * Read during class loading, before the static block below, because static initializers run in
     * textual order; setupEventNumber gives this left padding to the description when a number is
     * shown.
     */
    private static final int EVENT_NUMBER_PADDING = Res.getDimensionPixelSize(R.dimen.activity_quart_margin);

    private Events() {
    }

    static {
        // Fills the string fields as soon as the class loads, so the name and description getters
        // never return the fields' default null.
        loadStrings();
    }

    /**
     * Reads every string again through Res, so later getters return the resource values current at
     * this call.
     */
    public static void reloadStrings() {
        loadStrings();
    }

    /**
     * Nulls only the ten full-size normal and grey drawables, so the next getEventIcon or
     * getEventGreyIcon call for a type decodes a new Drawable through Res.
     */
    public static void clearCache() {
        iconAnniversary = null;
        iconBirthday = null;
        iconDayWeMet = null;
        iconEvent = null;
        iconWeddingDay = null;
        iconGreyAnniversary = null;
        iconGreyBirthday = null;
        iconGreyDayWeMet = null;
        iconGreyEvent = null;
        iconGreyWeddingDay = null;
    }

    /**
     * TIME_LEFT_STRINGS gets a new three-element array on each call instead of being updated in
     * place.
     */
    private static void loadStrings() {
        NAME_ANNIVERSARY = Res.getString(R.string.event_anniversary);
        NAME_BIRTHDAY = Res.getString(R.string.event_birthday);
        NAME_DAY_WE_MET = Res.getString(R.string.event_day_we_met);
        NAME_EVENT = Res.getString(R.string.event_event);
        NAME_WEDDING_DAY = Res.getString(R.string.event_wedding_day);

        DESC_ANNIVERSARY = Res.getString(R.string.event_description_anniversary);
        DESC_BIRTHDAY = Res.getString(R.string.event_description_birthday);
        DESC_DAY_WE_MET = Res.getString(R.string.event_description_day_we_met);
        DESC_EVENT = Res.getString(R.string.event_description_event);
        DESC_WEDDING_DAY = Res.getString(R.string.event_description_wedding_day);

        TIME_LEFT_STRINGS = new String[]{
                Res.getString(R.string.caption_time_left_variant_1),
                Res.getString(R.string.caption_time_left_variant_2),
                Res.getString(R.string.caption_time_left_variant_3)
        };
    }

    /**
     * These fields come after the static block and have no initializer, so the values loadStrings
     * stored during class loading stay; writing "= null" here would wipe them, because static
     * initializers run in textual order.
     */
    private static String NAME_DAY_WE_MET,
            NAME_WEDDING_DAY,
            NAME_ANNIVERSARY,
            NAME_BIRTHDAY,
            NAME_EVENT;
    private static String DESC_ANNIVERSARY,
            DESC_BIRTHDAY,
            DESC_DAY_WE_MET,
            DESC_EVENT,
            DESC_WEDDING_DAY;

    /**
     * Lazy caches, one per type and variant (full-size or small, normal or grey); null means the
     * drawable has not been loaded since start or since clearCache.
     */
    private static Drawable
            iconAnniversary,
            iconBirthday,
            iconDayWeMet,
            iconEvent,
            iconWeddingDay,
            iconGreyAnniversary,
            iconGreyBirthday,
            iconGreyDayWeMet,
            iconGreyEvent,
            iconGreyWeddingDay,
            iconAnniversarySmall,
            iconBirthdaySmall,
            iconDayWeMetSmall,
            iconEventSmall,
            iconWeddingDaySmall,
            iconGreyAnniversarySmall,
            iconGreyBirthdaySmall,
            iconGreyDayWeMetSmall,
            iconGreyEventSmall,
            iconGreyWeddingDaySmall;

    /**
     * getTimeLeftString picks an entry by hash modulo the length, so the array must never be
     * empty.
     */
    private static String[] TIME_LEFT_STRINGS;

    /**
     * These codes are what parseEventsCursor reads into Event.type. SOURCE retention means lint
     * checks them only at compile time, so any String can still arrive at run time, which is why
     * each switch on a type throws in its default branch.
     */
    @SuppressWarnings("WeakerAccess cuz accessible from anywhere, nope?")
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Type.ANNIVERSARY, Type.BIRTHDAY, Type.DAY_WE_MET, Type.EVENT, Type.WEDDING_DAY})
    public @interface Type {
        String DAY_WE_MET = "md";
        String WEDDING_DAY = "wd";
        String ANNIVERSARY = "an";
        String BIRTHDAY = "bd";
        String EVENT = "ev";
    }

    /**
     * parseEventsCursor groups events by these three values, and setupTimeLeft adds the "ago"
     * wording only for HAPPENED.
     */
    @SuppressWarnings("WeakerAccess cuz accessible from anywhere, nope?")
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Status.HAPPENED, Status.TODAY, Status.WILL_BE})
    public @interface Status {
        // getStatus returns these values.
        int HAPPENED = -1;
        int TODAY = 0;
        int WILL_BE = 1;
    }

    /**
     * Builds a new list on each call, so a caller can change it without affecting any other
     * caller.
     */
    public static List<String> getEventTypes() {
        List<String> types = new ArrayList<>(5);
        types.add(Type.ANNIVERSARY);
        types.add(Type.BIRTHDAY);
        types.add(Type.DAY_WE_MET);
        types.add(Type.EVENT);
        types.add(Type.WEDDING_DAY);
        return types;
    }

    /**
     * Returns the matching constant for a known code and throws IllegalArgumentException for any
     * other string, so it works as a check on codes from storage or input; a null argument makes
     * the String switch throw NullPointerException.
     */
    public static String validate(@Type String type) {
        switch (type) {
            case Type.ANNIVERSARY:
                return Type.ANNIVERSARY;
            case Type.BIRTHDAY:
                return Type.BIRTHDAY;
            case Type.DAY_WE_MET:
                return Type.DAY_WE_MET;
            case Type.EVENT:
                return Type.EVENT;
            case Type.WEDDING_DAY:
                return Type.WEDDING_DAY;
            default:
                throw new IllegalArgumentException("Unknown event type " + type);
        }
    }

    /**
     * setupEventNumber passes this to Strings.ordinal, so the ordinal suffix can agree with the
     * event word.
     */
    public static String getEventPronoun(@Type String type) {
        switch (type) {
            case Type.ANNIVERSARY:
                return Strings.Pronoun.SHE;
            case Type.BIRTHDAY:
                return Strings.Pronoun.HE;
            case Type.DAY_WE_MET:
                return Strings.Pronoun.SHE;
            case Type.EVENT:
                return Strings.Pronoun.IT;
            case Type.WEDDING_DAY:
                return Strings.Pronoun.SHE;
            default:
                throw new IllegalArgumentException("Unknown event type " + type);
        }
    }

    /**
     * Returns whatever loadStrings last read; setupEventNumber either shows it whole or splits off
     * its first letter.
     */
    public static String getEventDescription(@Type String type) {
        switch (type) {
            case Type.ANNIVERSARY:
                return DESC_ANNIVERSARY;
            case Type.BIRTHDAY:
                return DESC_BIRTHDAY;
            case Type.DAY_WE_MET:
                return DESC_DAY_WE_MET;
            case Type.EVENT:
                return DESC_EVENT;
            case Type.WEDDING_DAY:
                return DESC_WEDDING_DAY;
            default:
                throw new IllegalArgumentException("Unknown event type " + type);
        }
    }

    /**
     * On the first call for a type this decodes the drawable and stores it, and later calls return
     * that same object, so changes one user makes to it (bounds, tint) are seen by every other
     * user.
     */
    public static Drawable getEventIcon(@Type String type) {
        switch (type) {
            case Type.ANNIVERSARY:
                if (iconAnniversary == null) {
                    iconAnniversary = Res.getDrawable(getEventIconResource(Type.ANNIVERSARY, false));
                }
                return iconAnniversary;
            case Type.BIRTHDAY:
                if (iconBirthday == null) {
                    iconBirthday = Res.getDrawable(getEventIconResource(Type.BIRTHDAY, false));
                }
                return iconBirthday;
            case Type.DAY_WE_MET:
                if (iconDayWeMet == null) {
                    iconDayWeMet = Res.getDrawable(getEventIconResource(Type.DAY_WE_MET, false));
                }
                return iconDayWeMet;
            case Type.EVENT:
                if (iconEvent == null) {
                    iconEvent = Res.getDrawable(getEventIconResource(Type.EVENT, false));
                }
                return iconEvent;
            case Type.WEDDING_DAY:
                if (iconWeddingDay == null) {
                    iconWeddingDay = Res.getDrawable(getEventIconResource(Type.WEDDING_DAY, false));
                }
                return iconWeddingDay;
            default:
                throw new IllegalArgumentException("Unknown event type " + type);
        }
    }

    /**
     * The icon getters pass false for the normal variant and true for the grey one; an unknown
     * type throws before any resource is touched.
     */
    public static int getEventIconResource(@Type String type, boolean grey) {
        switch (type) {
            case Type.ANNIVERSARY:
                return grey ? R.drawable.ic_anniversary_grey : R.drawable.ic_anniversary;
            case Type.BIRTHDAY:
                return grey ? R.drawable.ic_birthday_grey : R.drawable.ic_birthday;
            case Type.DAY_WE_MET:
                return grey ? R.drawable.ic_day_we_met_grey : R.drawable.ic_day_we_met;
            case Type.EVENT:
                return grey ? R.drawable.ic_event_grey : R.drawable.ic_event;
            case Type.WEDDING_DAY:
                return grey ? R.drawable.ic_wedding_grey : R.drawable.ic_wedding;
            default:
                throw new IllegalArgumentException("Unknown event type " + type);
        }
    }

    /**
     * Same lazy caching as getEventIcon, but the grey variant is kept in its own fields, so both
     * variants can be held at once.
     */
    public static Drawable getEventGreyIcon(@Type String type) {
        switch (type) {
            case Type.ANNIVERSARY:
                if (iconGreyAnniversary == null) {
                    iconGreyAnniversary = Res.getDrawable(getEventIconResource(Type.ANNIVERSARY, true));
                }
                return iconGreyAnniversary;
            case Type.BIRTHDAY:
                if (iconGreyBirthday == null) {
                    iconGreyBirthday = Res.getDrawable(getEventIconResource(Type.BIRTHDAY, true));
                }
                return iconGreyBirthday;
            case Type.DAY_WE_MET:
                if (iconGreyDayWeMet == null) {
                    iconGreyDayWeMet = Res.getDrawable(getEventIconResource(Type.DAY_WE_MET, true));
                }
                return iconGreyDayWeMet;
            case Type.EVENT:
                if (iconGreyEvent == null) {
                    iconGreyEvent = Res.getDrawable(getEventIconResource(Type.EVENT, true));
                }
                return iconGreyEvent;
            case Type.WEDDING_DAY:
                if (iconGreyWeddingDay == null) {
                    iconGreyWeddingDay = Res.getDrawable(getEventIconResource(Type.WEDDING_DAY, true));
                }
                return iconGreyWeddingDay;
            default:
                throw new IllegalArgumentException("Unknown event type " + type);
        }
    }

    /**
     * Small icons come from getEventSmallIconResource and are cached in their own fields, apart
     * from the full-size ones.
     */
    public static Drawable getEventSmallIcon(@Type String type) {
        switch (type) {
            case Type.ANNIVERSARY:
                if (iconAnniversarySmall == null) {
                    iconAnniversarySmall = Res.getDrawable(getEventSmallIconResource(Type.ANNIVERSARY, false));
                }
                return iconAnniversarySmall;
            case Type.BIRTHDAY:
                if (iconBirthdaySmall == null) {
                    iconBirthdaySmall = Res.getDrawable(getEventSmallIconResource(Type.BIRTHDAY, false));
                }
                return iconBirthdaySmall;
            case Type.DAY_WE_MET:
                if (iconDayWeMetSmall == null) {
                    iconDayWeMetSmall = Res.getDrawable(getEventSmallIconResource(Type.DAY_WE_MET, false));
                }
                return iconDayWeMetSmall;
            case Type.EVENT:
                if (iconEventSmall == null) {
                    iconEventSmall = Res.getDrawable(getEventSmallIconResource(Type.EVENT, false));
                }
                return iconEventSmall;
            case Type.WEDDING_DAY:
                if (iconWeddingDaySmall == null) {
                    iconWeddingDaySmall = Res.getDrawable(getEventSmallIconResource(Type.WEDDING_DAY, false));
                }
                return iconWeddingDaySmall;
            default:
                throw new IllegalArgumentException("Unknown event type " + type);
        }
    }

    /**
     * Mirrors getEventIconResource for the small drawables, with the same grey switch and the same
     * exception for unknown types.
     */
    public static int getEventSmallIconResource(@Type String type, boolean grey) {
        switch (type) {
            case Type.ANNIVERSARY:
                return grey ? R.drawable.ic_anniversary_grey_small : R.drawable.ic_anniversary_small;
            case Type.BIRTHDAY:
                return grey ? R.drawable.ic_birthday_grey_small : R.drawable.ic_birthday_small;
            case Type.DAY_WE_MET:
                return grey ? R.drawable.ic_day_we_met_grey_small : R.drawable.ic_day_we_met_small;
            case Type.EVENT:
                return grey ? R.drawable.ic_event_grey_small : R.drawable.ic_event_small;
            case Type.WEDDING_DAY:
                return grey ? R.drawable.ic_wedding_grey_small : R.drawable.ic_wedding_small;
            default:
                throw new IllegalArgumentException("Unknown event type " + type);
        }
    }

    /**
     * Grey small variant, cached lazily in fields of its own like the other three icon getters.
     */
    public static Drawable getEventSmallGreyIcon(@Type String type) {
        switch (type) {
            case Type.ANNIVERSARY:
                if (iconGreyAnniversarySmall == null) {
                    iconGreyAnniversarySmall = Res.getDrawable(getEventSmallIconResource(Type.ANNIVERSARY, true));
                }
                return iconGreyAnniversarySmall;
            case Type.BIRTHDAY:
                if (iconGreyBirthdaySmall == null) {
                    iconGreyBirthdaySmall = Res.getDrawable(getEventSmallIconResource(Type.BIRTHDAY, true));
                }
                return iconGreyBirthdaySmall;
            case Type.DAY_WE_MET:
                if (iconGreyDayWeMetSmall == null) {
                    iconGreyDayWeMetSmall = Res.getDrawable(getEventSmallIconResource(Type.DAY_WE_MET, true));
                }
                return iconGreyDayWeMetSmall;
            case Type.EVENT:
                if (iconGreyEventSmall == null) {
                    iconGreyEventSmall = Res.getDrawable(getEventSmallIconResource(Type.EVENT, true));
                }
                return iconGreyEventSmall;
            case Type.WEDDING_DAY:
                if (iconGreyWeddingDaySmall == null) {
                    iconGreyWeddingDaySmall = Res.getDrawable(getEventSmallIconResource(Type.WEDDING_DAY, true));
                }
                return iconGreyWeddingDaySmall;
            default:
                throw new IllegalArgumentException("Unknown event type " + type);
        }
    }

    /**
     * Returns the localized name stored by the last loadStrings call.
     */
    public static String getEventName(@Type String type) {
        switch (type) {
            case Type.ANNIVERSARY:
                return NAME_ANNIVERSARY;
            case Type.BIRTHDAY:
                return NAME_BIRTHDAY;
            case Type.DAY_WE_MET:
                return NAME_DAY_WE_MET;
            case Type.EVENT:
                return NAME_EVENT;
            case Type.WEDDING_DAY:
                return NAME_WEDDING_DAY;
            default:
                throw new IllegalArgumentException("Unknown event type " + type);
        }
    }

    /*
     * returns status, which can be one of:
     *     -1 - already happened
     *      0 - today
     *      1 - didn't happen yet
     *
     * if annual event then returns only 0 or 1 (aka TODAY or WILL_BE)
     */
    public static int getStatus(long timeMillis, boolean annual) {
        int status;

        // Today's fields are read first because the same Calendar is then moved to the event time
        // with setTimeInMillis.
        Calendar current = App.getCalendar();
        int currYear = current.get(Calendar.YEAR);
        int currMonth = current.get(Calendar.MONTH);
        int currDay = current.get(Calendar.DAY_OF_MONTH);

        current.setTimeInMillis(timeMillis);
        int eventYear = current.get(Calendar.YEAR);
        int eventMonth = current.get(Calendar.MONTH);
        int eventDay = current.get(Calendar.DAY_OF_MONTH);

        /*
         * remember that January - 0, February - 1, etc
         * so comparing months is ok
         */
        if (annual) {
            // The year is ignored here, so an annual event whose day already passed this year
            // counts as WILL_BE (its next occurrence) and is never HAPPENED.
            boolean isToday = currMonth == eventMonth && currDay == eventDay;
            status = isToday ? Status.TODAY : Status.WILL_BE;
        } else {
            /*
             * if current date is the same as event date then status is today
             */
            if (currYear == eventYear && currMonth == eventMonth && currDay == eventDay) {
                status = Status.TODAY;
                /*
                 * if current year is smaller than event year
                 * or
                 * current year is equal to event year and current month is smaller than event month
                 * or
                 * current year is equal to event year and current month is equal to event month and current day is smaller than
                 * event day
                 * then event status is will be
                 */
            } else if (currYear <= eventYear && (currYear != eventYear || currMonth <= eventMonth) && (currYear != eventYear || currMonth != eventMonth || currDay <= eventDay)) {
                // Example: today is day 10 of month 4 and the event is day 12 of month 4 in the
                // same year; the years and months are equal and 10 <= 12, so the result is
                // WILL_BE, while any date in an earlier year falls through to HAPPENED.
                status = Status.WILL_BE;
            } else {
                /*
                 * seems that the event already happened
                 */
                status = Status.HAPPENED;
            }
        }

        return status;
    }

    /**
     * Works on DAY_OF_YEAR, not milliseconds, so the time of day never changes the count; for
     * TODAY it returns 0 without reading the calendar, and the result counts days until a future
     * date or since a past one.
     */
    public static int getEventDaysLeft(long timeMillis, int status) {
        if (status == Status.TODAY) {
            return 0;
        }

        Calendar current = App.getCalendar();
        int currYear = current.get(Calendar.YEAR);
        int currDay = current.get(Calendar.DAY_OF_YEAR);
        int daysCurrYear = current.getActualMaximum(Calendar.DAY_OF_YEAR); // 365 or 366 depending on year

        // From here the calendar holds the event date, and later set(YEAR, ...) calls keep its
        // month and day while changing only the year.
        current.setTimeInMillis(timeMillis);
        int eventYear = current.get(Calendar.YEAR);
        int eventDay = current.get(Calendar.DAY_OF_YEAR);
        int daysEventYear = current.getActualMaximum(Calendar.DAY_OF_YEAR);
        int daysLeft;

        if (status == Status.WILL_BE) {
            if (eventYear > currYear) {
                /*
                 * event didn't happen in the current year yet, have to add days to end of the year,
                 * days till event date and days to all full years till event year
                 */
                daysLeft = daysCurrYear - currDay + eventDay;
                // Example: today is day 360 of a 365-day year and the event is day 5 two years
                // later: 365 - 360 + 5 = 10, then the loop adds the length of the year in between,
                // giving 375 or 376.
                for (int year = currYear + 1; year < eventYear; year++) {
                    current.set(Calendar.YEAR, year);
                    daysLeft += current.getActualMaximum(Calendar.DAY_OF_YEAR);
                }
            } else {

                /*
                 * event didn't happen in the current year yet
                 */
                // The day of the year is read in this year, or in the next once it has passed: a
                // leap year moves every day after February.
                current.set(Calendar.YEAR, currYear);
                eventDay = current.get(Calendar.DAY_OF_YEAR);
                if (currDay > eventDay) {
                    current.set(Calendar.YEAR, currYear + 1);
                    // Example: today is day 100 of a 365-day year and the event's day this year is
                    // 50, so the next occurrence is 365 - 100 + 50 = 315 days away, with day 50
                    // read in next year's calendar.
                    daysLeft = daysCurrYear - currDay + current.get(Calendar.DAY_OF_YEAR);
                } else {
                    // Reached when the day is still ahead this year or when eventYear equals
                    // currYear; equal days give 0.
                    daysLeft = eventDay - currDay;
                }
            }
        } else { // HAPPENED
            // Per getStatus, only non-annual events reach this branch.
            if (eventYear == currYear) {

                daysLeft = currDay - eventDay;
            } else {

                // Example: the event was day 300 of a 365-day year and today is day 20 of the next
                // year: 365 - 300 + 20 = 85, and the loop adds nothing because no full year lies
                // between.
                daysLeft = daysEventYear - eventDay + currDay;
                for (int year = eventYear + 1; year < currYear; year++) {
                    current.set(Calendar.YEAR, year);
                    daysLeft += current.getActualMaximum(Calendar.DAY_OF_YEAR);
                }
            }
        }

        return daysLeft;
    }

    /**
     * Counts occurrences from the stored date up to the next one that has not yet passed. Today's
     * fields are read before the calendar is moved to the event time.
     */
    public static int getEventNumber(long timeMillis, @Type String eventType) {
        Calendar current = App.getCalendar();
        int currYear = current.get(Calendar.YEAR);
        int currMonth = current.get(Calendar.MONTH);
        int currDay = current.get(Calendar.DAY_OF_MONTH);

        current.setTimeInMillis(timeMillis);
        int eventYear = current.get(Calendar.YEAR);
        int eventMonth = current.get(Calendar.MONTH);
        int eventDay = current.get(Calendar.DAY_OF_MONTH);

        int eventNumber = currYear - eventYear;

        // Adds one once this year's date has passed (a later month, or the same month and a later
        // day); on the day itself nothing is added. Example: event ten years back in month 2 and
        // now month 5 gives 10 + 1 = 11, while now month 1 stays at 10.
        if (currMonth > eventMonth || currMonth >= eventMonth && currDay > eventDay) {
            eventNumber++;
        }
        // Type.EVENT always counts one more than the other types for the same dates.
        if (Type.EVENT.equals(eventType)) {
            eventNumber++;
        }

        return eventNumber;
    }

    /*
     * returns the "was" caption for happened events, otherwise one of the time left captions picked by the event name hash
     */
    public static String getTimeLeftString(String eventName, int eventStatus) {
        if (eventStatus == Status.HAPPENED) {
            return Res.getString(R.string.caption_time_left_was);
        }
        // Hashing keeps the choice fixed for a given name. Example: hash 7 gives 7 % 3 = 1 and
        // hash -7 gives -1, whose absolute value is also 1, so the index always lands in 0 to 2.
        return TIME_LEFT_STRINGS[Math.abs(eventName.hashCode() % TIME_LEFT_STRINGS.length)];
    }

    /**
     * Fills two views from one date. The numbered form shows the count with its ordinal suffix;
     * the other form moves the description's first letter into the ordinal view.
     */
    public static void setupEventNumber(long timeMillis, boolean annual, @Type String eventType, @NonNull TextView ordinalTextView, @NonNull TextView descriptionTextView) {
        int number = getEventNumber(timeMillis, eventType);
        String desc = getEventDescription(eventType);
        // Non-annual events show the number only when it is 0; otherwise the description is split,
        // and that path needs a description of at least one character, since substring(0, 1)
        // throws on an empty one.
        if (annual || number == 0) {
            ordinalTextView.setText(String.valueOf(number) + Strings.ordinal(number, getEventPronoun(eventType)));
            descriptionTextView.setText(desc);
            descriptionTextView.setPadding(EVENT_NUMBER_PADDING, 0, 0, 0);
        } else {
            ordinalTextView.setText(desc.substring(0, 1).toUpperCase());
            descriptionTextView.setText(desc.substring(1));
            descriptionTextView.setPadding(0, 0, 0, 0);
        }
    }

    public static void setupTimeLeft(long timeMillis, int eventStatus, @NonNull TextView timeTextView, @NonNull TextView typeTextView) {
        Calendar calendar = App.getCalendar();
        // getMaximum returns the largest value the calendar allows in any month or year, not the
        // length of the current month, so units use fixed divisors (31 and 366 for a Gregorian
        // calendar).
        int daysMonth = calendar.getMaximum(Calendar.DAY_OF_MONTH);
        int daysYear = calendar.getMaximum(Calendar.DAY_OF_YEAR);
        int daysLeft = Events.getEventDaysLeft(timeMillis, eventStatus), calculatedNumber;
        String typeString;
        // Example with 31 and 366: 400 days gives 400 / 366 = 1 year, 45 days gives 45 / 31 = 1
        // month, and 20 days stays 20 days; the integer division drops the remainder.
        if (daysLeft > daysYear) {
            calculatedNumber = daysLeft / daysYear;
            typeString = Res.getQuantityString(R.plurals.year, calculatedNumber);
        } else if (daysLeft > daysMonth) {
            calculatedNumber = daysLeft / daysMonth;
            typeString = Res.getQuantityString(R.plurals.month, calculatedNumber);
        } else {
            calculatedNumber = daysLeft;
            typeString = Res.getQuantityString(R.plurals.day, calculatedNumber);
        }
        if (eventStatus == Status.HAPPENED) {
            // Only HAPPENED adds the "ago" wording, so the same number reads as time elapsed
            // instead of time remaining.
            typeString = typeString + " " + Res.getString(R.string.caption_time_left_was_ago);
        }
        timeTextView.setText(String.valueOf(calculatedNumber));
        typeTextView.setText(typeString);
    }

    /**
     * Returns only a capitalization flag: each word for birthdays, only sentence starts for the
     * other types.
     */
    public static int getProperEventNameInputType(@Type String eventType) {
        switch (eventType) {
            case Type.BIRTHDAY:
                return InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            case Type.ANNIVERSARY:
            case Type.DAY_WE_MET:
            case Type.EVENT:
            case Type.WEDDING_DAY:
                return InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            default:
                throw new IllegalArgumentException("Unknown event type " + eventType);
        }
    }

    /**
     * A non-annual date is available only when it lies more than daysFromNow days after the
     * current moment. Example: with daysFromNow 3, an event 5 days ahead is moved back to 2 days
     * ahead, which is still later than now, so the result is true.
     */
    public static boolean isDateAvailable(long timeMillis, int daysFromNow, boolean annual) {
        // annual events in the past are also available
        if (annual) {
            return true;
        }

        Calendar calendar = App.getCalendar();
        calendar.setTimeInMillis(timeMillis);
        // A negative amount moves the date back, and Calendar carries the change across month and
        // year boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromNow);

        long timeAfterDaysFromPast = calendar.getTimeInMillis(), currentTimeMillis = System.currentTimeMillis();

        return currentTimeMillis < timeAfterDaysFromPast;
    }

    /**
     * Reads columns by the fixed Tables.Events indexes, so the query must return them in that
     * order; the cursor is not closed here, so the caller still owns it.
     */
    @NonNull
    public static LinkedList<Event> parseEventsCursor(@NonNull Cursor cursor) {
        Event event;
        LinkedList<Event> events = new LinkedList<>();
        int willBeIndex = 0;
        // moveToNext starts from the cursor's current position, so a cursor that was already
        // advanced yields only the rows left.
        while (cursor.moveToNext()) {
            event = new Event();
            event.id = cursor.getInt(Tables.Events.INDEX_ID);
            event.type = cursor.getString(Tables.Events.INDEX_TYPE);
            event.name = cursor.getString(Tables.Events.INDEX_NAME);
            event.date = cursor.getLong(Tables.Events.INDEX_DATE);
            // Only the stored value 1 means annual; any other integer reads as false.
            event.isAnnual = cursor.getInt(Tables.Events.INDEX_IS_ANNUAL) == 1;

            // Status and days left are computed here against the current date and are not updated
            // afterwards.
            event.status = Events.getStatus(event.date, event.isAnnual);
            event.daysLeft = Events.getEventDaysLeft(event.date, event.status);

            // TODAY events go to the front, and willBeIndex counts them so WILL_BE events are
            // inserted right after them. HAPPENED events go to the end.
            if (Status.HAPPENED == event.status) {
                events.addLast(event);
            } else if (Status.TODAY == event.status) {
                events.addFirst(event);
                willBeIndex++;
            } else if (Status.WILL_BE == event.status) {
                // Inserting at the same index pushes earlier WILL_BE events back: with one TODAY
                // event in front, rows A then B end up as TODAY, B, A before the sort.
                events.add(willBeIndex, event);
            }
        }
        // Collections.sort is a stable merge sort; this comparator orders events of the same
        // status by fewer days left first and reports events of different statuses as equal.
        Collections.sort(events, new Comparator<Event>() {

            @Override
            public int compare(Event lhs, Event rhs) {
                if (lhs.status != rhs.status) {
                    return 0;
                }
                return lhs.daysLeft - rhs.daysLeft;
            }
        });
        return events;
    }

    /**
     * Mutable record filled field by field in parseEventsCursor; status and daysLeft reflect the
     * moment of parsing.
     */
    public static class Event {
        public int id;
        public String type;
        public String name;
        public long date;
        public boolean isAnnual;
        public int status;
        public int daysLeft;
    }
}
