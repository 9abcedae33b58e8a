package se.ixdazo.notifications;

/**
 * Reports which notification id and which style class sendNotification used.
 */
public class NotifierResult {

    private int notificationGroup;
    private Class<?> style;

    public void setNotificationGroup(int notificationGroup) {
        this.notificationGroup = notificationGroup;
    }

    public void setStyle(Class<?> style) {
        this.style = style;
    }

    /**
     *
     * @return Returns the unique id for the group this Notification belongs to
     */
    public int getNotificationGroup() {
        return notificationGroup;
    }

    public Class<?> getStyle() {
        return style;
    }
}
