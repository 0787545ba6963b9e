/*
 * Holds a single compile-time int constant with a status bar id name.
 */
package tree;

public final class StatusBarIds {

  public final static int status_bar_notification_info_maxnum = 2131296262;

}
