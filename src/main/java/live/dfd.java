/*
 * Empty public class in package live, with no fields or methods.
 */
package live;

public class dfd {
}
