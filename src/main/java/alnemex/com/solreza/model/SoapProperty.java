/*
 * Names the SOAP property for a field in SoapUtility; the empty default leaves the field out.
 */
package alnemex.com.solreza.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SoapProperty {
	String name() default "";
}
