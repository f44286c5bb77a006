/*
 * Empty public class in activity.my with no fields or methods.
 */
package activity.my;

public class MyDownload {
}
