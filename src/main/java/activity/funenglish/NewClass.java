/*
 * Declares an empty public class with no declared members.
 */
package activity.funenglish;

public class NewClass {
}
