// Stand-in for xUtils 2 (com.lidroid.xutils) @ViewInject, not the vendor's code.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** id of the view to look up with findViewById */
	int value();
}
