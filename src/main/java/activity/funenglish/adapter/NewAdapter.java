/*
 * Declares an empty class with no fields or methods.
 */
package activity.funenglish.adapter;

public class NewAdapter
{
}
