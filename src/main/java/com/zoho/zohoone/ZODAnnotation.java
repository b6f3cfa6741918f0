package com.zoho.zohoone;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This <code>ZODAnnotation</code> class is  used for annotation
 *
 */
public class ZODAnnotation {

	/**
	 * 'ZODDependencies' used to represent whether the model has dependencies to get some values()
	 */

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public static @interface ZODDependencies {

		/**
		 * Read reflectively at runtime; applying the annotation alone already means true.
		 */
		boolean hasDependencies() default true;
	}


	/**
	 * {@link SerializedName} is used to map json string and field name.
	 */

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface SerializedName {
		/**
		 * The JSON key that the annotated field maps to.
		 */
		String value();
	}	


	/**
	 * 'Secured' used to represent whether the field is secured
	 *
	 */

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public static @interface Secured {

		/**
		 * Read reflectively at runtime; applying the annotation alone already means true.
		 */
		boolean isSecured() default true;
	}
}
