/*
 * Defines a class whose only member is a no-argument constructor that creates a map from classes
 * to integers.
 */
package tree;

import java.util.HashMap;

public class DefaultMapHolder {

	public DefaultMapHolder() {
		new HashMap<Class, Integer>();
	}
}
