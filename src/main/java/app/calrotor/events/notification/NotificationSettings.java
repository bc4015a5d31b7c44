/*
 * Holds an event's seven notification options and turns them into, and back from, a
 * space-separated token string. The string constructor sets each flag when its token appears in
 * the text. toString writes the tokens of the set flags in a fixed order, so parsing its output
 * gives an equal object. equals and hashCode both use all seven flags.
 */
package app.calrotor.events.notification;

public final class NotificationSettings {
    public final boolean notifyDaysBefore1;
    public final boolean notifyDaysBefore3;
    public final boolean notifyDaysBefore5;
    public final boolean notifyDaysBefore7;
    public final boolean isSilent;
    public final boolean isImportant;
    public final boolean autoDelete;

    /**
     * Only toString uses the delimiter; parsing never splits on it, because it searches for each
     * token directly.
     */
    private static final String DELIMITER = " ";
    private static final String DAYS_BEFORE_1 = "d1";
    private static final String DAYS_BEFORE_3 = "d3";
    private static final String DAYS_BEFORE_5 = "d5";
    private static final String DAYS_BEFORE_7 = "d7";
    private static final String SILENT = "silent";
    private static final String IMPORTANT = "important";
    private static final String AUTO_DELETE = "autodelete";



    public NotificationSettings(boolean notifyDaysBefore1, boolean notifyDaysBefore3, boolean notifyDaysBefore5,
                                boolean notifyDaysBefore7, boolean isSilent, boolean isImportant, boolean autoDelete){
        this.notifyDaysBefore1 = notifyDaysBefore1;
        this.notifyDaysBefore3 = notifyDaysBefore3;
        this.notifyDaysBefore5 = notifyDaysBefore5;
        this.notifyDaysBefore7 = notifyDaysBefore7;
        this.isSilent = isSilent;
        this.isImportant = isImportant;
        this.autoDelete = autoDelete;
    }

    /**
     * Each flag is true when its token appears anywhere as a substring, so the order, the spacing
     * and any unknown words make no difference. An empty string gives all flags false, and a null
     * string throws NullPointerException.
     */
    public NotificationSettings(String notificationSettings){
        this.notifyDaysBefore1 = notificationSettings.contains(DAYS_BEFORE_1);
        this.notifyDaysBefore3 = notificationSettings.contains(DAYS_BEFORE_3);
        this.notifyDaysBefore5 = notificationSettings.contains(DAYS_BEFORE_5);
        this.notifyDaysBefore7 = notificationSettings.contains(DAYS_BEFORE_7);
        this.isSilent = notificationSettings.contains(SILENT);
        this.isImportant = notificationSettings.contains(IMPORTANT);
        this.autoDelete = notificationSettings.contains(AUTO_DELETE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationSettings that = (NotificationSettings) o;

        return notifyDaysBefore1 == that.notifyDaysBefore1 &&
                notifyDaysBefore3 == that.notifyDaysBefore3 &&
                notifyDaysBefore5 == that.notifyDaysBefore5 &&
                notifyDaysBefore7 == that.notifyDaysBefore7 &&
                isSilent == that.isSilent &&
                autoDelete == that.autoDelete &&
                isImportant == that.isImportant;

    }

    @Override
    public int hashCode() {
        // Each flag is folded in as 0 or 1 with base 31, in field order. For example, all false
        // gives 0, only autoDelete gives 1, and only isImportant gives 31.
        int result = (notifyDaysBefore1 ? 1 : 0);
        result = 31 * result + (notifyDaysBefore3 ? 1 : 0);
        result = 31 * result + (notifyDaysBefore5 ? 1 : 0);
        result = 31 * result + (notifyDaysBefore7 ? 1 : 0);
        result = 31 * result + (isSilent ? 1 : 0);
        result = 31 * result + (isImportant ? 1 : 0);
        result = 31 * result + (autoDelete ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        // Example: with d1 and silent set, the result is "d1 silent " with a trailing delimiter.
        // Autodelete comes last and gets no delimiter, and no set flags give an empty string.
        if(notifyDaysBefore1)
            builder.append(DAYS_BEFORE_1).append(DELIMITER);
        if(notifyDaysBefore3)
            builder.append(DAYS_BEFORE_3).append(DELIMITER);
        if(notifyDaysBefore5)
            builder.append(DAYS_BEFORE_5).append(DELIMITER);
        if(notifyDaysBefore7)
            builder.append(DAYS_BEFORE_7).append(DELIMITER);
        if(isSilent)
            builder.append(SILENT).append(DELIMITER);
        if(isImportant)
            builder.append(IMPORTANT).append(DELIMITER);
        if(autoDelete)
            builder.append(AUTO_DELETE);

        return builder.toString();
    }
}
