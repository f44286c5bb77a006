/*
 * Declares an empty activity that inherits all behavior from AllActivity.
 */
package activity.test;

import core.container.AllActivity;

public class rview extends AllActivity {
}
